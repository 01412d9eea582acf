/*
 * Shows a swipeable pager of photos bundled as app assets, one page per entry of the photo-file
 * string array, with toggleable captions, sharing and a set-as-wallpaper action. getPhotoPath
 * turns a page index into an asset path, which the adapter, the share intent and both wallpaper
 * routes all use. The caption flag lives on the activity, is saved across recreation under
 * "CaptionState", and is pushed into live fragments reached through instantiateItem or the
 * adapter's weak-reference cache. Setting a wallpaper goes from a menu item through
 * checkStoragePermission, sometimes by way of an asynchronous permission request, to
 * setAsWallpaper. setAsWallpaper either writes the asset straight to the WallpaperManager or
 * copies it to public storage and offers a set-as chooser. wallpaperSetPending links a direct
 * write to the receiver that later shows the success toast; that receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.Prisanex.Cat.HD;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the pager's page-change listener, so captions on the page being shown stay
 * in step with the activity's caption flag while the user swipes.
 */
public class Gallery129585_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; any other request
     * code is handed to the superclass.
     */
    private static final int PERMISSION_CALLBACK_SET_WALLPAPER = 2;

    
    /**
     * Static, so every instance shares one helper; it is used here only to decide whether the
     * parent screen can be reached under the "material" setting.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean useIntentIndex = true;
    
    /**
     * Read once per instance when the activity object is built; it gates the wallpaper menu
     * entries and the body of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceSupport.isWallpaperDisabled();
    
    private boolean shareEnabled = true;
    
    private boolean captionsEnabledByDefault = true;

    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared either by WallpaperReceiver or
     * on an IOException, so the success toast only follows a change this activity started.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Starts from the default and is overwritten in onCreate or onRestoreInstanceState whenever a
     * saved bundle exists.
     */
    private boolean captionsVisible = captionsEnabledByDefault;

    /**
     * Created in onCreate and handed to every fragment built by getItem, so all pages share one
     * loader.
     */
    private BitmapLoader imageLoader = null;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    int currentPosition = -1;
    /**
     * Stored before the rationale dialog is shown, so the dialog's click handler asks for the
     * permission with the same code that onRequestPermissionsResult expects.
     */
    private int permissionRequestCode;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the unpinned detail styles for their pinned counterparts. For example,
     * DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage, and any other style
     * id is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int appDetailOverridesResId = super.getDetailOverridesResId();
        if (appDetailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (appDetailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return appDetailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.canReachParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Context-menu group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is
     * share. Group 2 is consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int position = photoPager.getCurrentItem();
        if (position != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    result = true;
                    break;
                case 2:
                    result = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        // createShareIntent returns null when the current position has no photo
                        // file name, so nothing is launched in that case.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * The caption flag is read before the adapter exists so that fragments from getItem start with
     * the right state. The wallpaper receiver is registered here and paired with the unregister
     * call in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery129585_activity_title);

        if (savedInstanceState != null) {
            // Defaults to true when the bundle has no "CaptionState" key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        imageLoader = BitmapLoader.create(this);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);


        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts a 16dp gap between pages to pixels for this screen; at a density of 2.0 this
        // gives a 32-pixel margin.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        photoPager.setPageMargin(pageMargin);
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            int index = -1;
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            // -1 is the sentinel for both a missing extras bundle and a missing key, and in either
            // case the pager stays on its first page.
            if(index != -1) {
                photoPager.setCurrentItem(index, false);
            }
        }

        AdHelper.setupAdLayout(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                            com.Prisanex.Cat.HD.ads.AdPlacements.CONTENT);
    }

    /**
     * Only enabled features get an entry. The group ids chosen here (1 and 3) are the values
     * onContextItemSelected switches on, so the two methods must change together.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Menu items for disabled features are removed from the inflated menu. The share item is added
     * in code under R.id.share, so onOptionsItemSelected receives it like an inflated item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.view.MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; after this the activity no longer reacts to
        // wallpaper changes.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                result = true;
                break;
            case R.id.share:
                // Shares whichever page is showing when the item is tapped.
                startActivity(createShareIntent(photoPager.getCurrentItem()));
                result = true;
                break;
            // Flips the shared flag. The visible page animates the change, and every other live
            // fragment found in the adapter's weak-reference cache switches without animation.
            // Pages whose reference was cleared or collected are skipped, and those rebuilt later
            // get the new flag from getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int current = photoPager.getCurrentItem();
                updateFragmentCaptions(current, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentCache.get(i);
                    PhotoViewerFragment imageFragment = (PhotoViewerFragment) ((weakRef != null) ? weakRef.get() : null);
                    if (i != current && imageFragment != null) {
                        imageFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Updates both the page being left and the one sliding in, so the incoming page already
     * matches the caption flag. updateFragmentCaptions ignores position + 1 when it is past the
     * last page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Drops the pager's scrollListener before the newly selected page's captions are brought
        // in line with the flag.
        photoPager.scrollListener = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles only the wallpaper request. A cancelled request delivers empty arrays and a denial
     * delivers a non-granted first entry, and both do nothing. On a grant, the page that is
     * current when the result arrives is used.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CALLBACK_SET_WALLPAPER:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(photoPager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key that onSaveInstanceState writes and onCreate reads, with true as the
        // default.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Has three outcomes. If the permission is already granted, the wallpaper is set at once. If
     * the platform asks for a rationale, a dialog is shown first and the request is made from its
     * button. Otherwise the request is made directly. In the last two cases the wallpaper is set
     * later from onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        permissionRequestCode = PERMISSION_CALLBACK_SET_WALLPAPER;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                String msg = getString(R.string.file_save_permission_request);

                // The dialog does not block; the permission request is only made from the click
                // callback when the button reported is BUTTON_POSITIVE.
                new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery129585_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        })
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery129585_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        }).create().show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_CALLBACK_SET_WALLPAPER);
            }
        } else {
            setAsWallpaper(photoPager.getCurrentItem());

        }
    }

    /**
     * Positions outside 0..count-1 are ignored, which covers position + 1 on the last page.
     * instantiateItem returns the existing fragment or creates one, and in both cases it refreshes
     * the adapter's weak-reference cache.
     */
    private void updateFragmentCaptions(int position,
                                        boolean captionState,
                                        boolean animated) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionState, animated);
            }
        }
    }

    /**
     * Copies the asset to the target file in 8192-byte chunks until read returns -1. Both streams
     * are closed in the finally block, and any IOException is printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor afd, File targetFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private static String uniqueFileUri(String folderPath, String filename, String extension) {
        String fullPath = filename + extension;
        File file = new File(folderPath, fullPath);
        int i = 0;
        while (file.exists()) {
            i++;
            fullPath = filename + i + extension;
            file = new File(folderPath, fullPath);
        }
        String uriPath = null;
        String filePath = folderPath + File.separator + fullPath;
        if (filePath != null) {
            uriPath = "file://" + filePath;
        }
        return uriPath;
    }

    /**
     * Builds an image/jpeg ACTION_SEND whose stream is a content URI made of the file-asset
     * provider authority plus the asset path, then wraps it in a chooser. Returns null when
     * sharing is off or the position has no photo path.
     */
    private Intent createShareIntent(int position) {
        Intent sendIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    String uriString = "content://com.Prisanex.Cat.HD.provider.FileAssetProvider/" + photoPath;
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
                } else {
                    sendIntent = null;
                }
            } else {
                sendIntent = null;
            }
            if (sendIntent != null) {
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return sendIntent;
    }

    /**
     * Joins the set and collection folders with the file name at that index. For example, an entry
     * "a.jpg" at position 0 gives "Gallery129585/gallery_749434_693820_129585/a.jpg". An
     * out-of-range position returns the empty string, which callers treat as "no photo".
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        Resources res = getResources();
        String photoSetName = "Gallery129585";
        String collectionName = "gallery_749434_693820_129585";
        String[] names = res.getStringArray(R.array.Gallery129585_photo_files);
        if (position >= 0 && position < names.length && names[position] != "") {
            photoPath = photoSetName + "/" + collectionName + "/" + names[position];
        }
        return photoPath;
    }

    /**
     * Takes one of two routes. Below GINGERBREAD, on devices without a set-as chooser, the asset
     * is streamed straight into the WallpaperManager. Otherwise the photo is copied to public
     * pictures storage, given a MediaStore content URI, and offered to other apps through an
     * ACTION_ATTACH_DATA chooser. If no app accepts the chooser, a device fallback or the direct
     * write is used.
     */
    private void setAsWallpaper(int position) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !DeviceHelper.usesSetAsChooser()) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Raised before setStream so that the wallpaper-changed broadcast caused by
                    // this write finds it set and shows the success toast.
                    wallpaperSetPending = true;
                    InputStream wallpaperInputStream = getResources().getAssets().open(photoPath);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try {
                        manager.setStream(wallpaperInputStream);
                    } finally {
                        // Closes the asset stream whether setStream succeeds or throws; an
                        // IOException still reaches the outer catch.
                        wallpaperInputStream.close();
                    }
                    AnalyticsTracker.trackEventWithLabel("Photo", "Set as wallpaper", photoPath);
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        } else {
            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // Copies the asset under the "wallpaper" base name and returns the file URI of
                    // the new copy.
                    Uri photoUri = copyPhotoToGallery(position, wallpaperEnabled);
                    Uri contentPhotoUri = null;
                    File copiedFile = new File(photoUri.getPath());
                    ContentValues values = new ContentValues();
                    String photoExtAbsPath = copiedFile.getAbsolutePath();
                    // Looks the copied file up in MediaStore by its absolute path. A match becomes
                    // a content URI from its _ID; for example, id 42 gives EXTERNAL_CONTENT_URI
                    // with /42 appended. With no match, the file is inserted as a new row, but
                    // only if it exists on disk.
                    Cursor c = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                   new String[]{
                                           MediaStore.Images.ImageColumns._ID},
                                   MediaStore.Images.ImageColumns.DATA + "=? ",
                                   new String[]{photoExtAbsPath}, null);
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentPhotoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (copiedFile.exists()) {
                        values.put(MediaStore.Images.Media.DATA, photoExtAbsPath);

                        contentPhotoUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (c != null) {
                        c.close();
                    }
                    if (contentPhotoUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentPhotoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the chosen app read and write the MediaStore item. NEW_TASK is set
                        // on the chooser itself.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        String chooserTitle = getString(R.string.set_as_chooser_title);
                        Intent chooser = Intent.createChooser(intent, chooserTitle);
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AnalyticsTracker.trackEventWithLabel(
                                "Photo",
                                "Set picture as",
                                photoPath);
                        AnalyticsTracker.trackEvent("Photo",
                                                    "Set picture as");
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // With no app to handle the chooser, a device-specific fallback screen
                            // is preferred. Without one, the asset is written directly through
                            // WallpaperManager with the same pending-flag handling as the first
                            // route.
                            if (DeviceHelper.hasWallpaperFallback()) {
                                DeviceHelper.showWallpaperFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperSetPending = true;
                                            InputStream wallpaperInputStream = getResources().getAssets().open(photoPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(wallpaperInputStream);
                                            } finally {
                                                wallpaperInputStream.close();
                                            }
                                            AnalyticsTracker.trackEventWithLabel("Photo", "Set as wallpaper", photoPath);
                                            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                                        } catch (IOException e2) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e2){
                                    ;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the success toast only when a direct write is pending, then clears the flag, so later
     * wallpaper changes made elsewhere produce no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * The page count is the length of the photo-file array, read again on every call.
     * fragmentCache maps each position to a weak reference to its most recently instantiated
     * fragment, so the activity can reach live pages without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        
        /**
         * Entries are cleared, not removed, when a page is destroyed, so a lookup can return a
         * reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container,
                int position,
                Object object) {
            // Clears the cached reference after the superclass has removed the fragment; the map
            // key stays in place.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> oldFragmentRef = fragmentCache.get(position);
            if (oldFragmentRef != null) {
                oldFragmentRef.clear();
            }
        }

        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Gallery129585_photo_files).length;
        }

        /**
         * Reads the file, title and caption arrays at the same index, so the title and caption
         * arrays must be at least as long as the file array. Each fragment gets the asset path,
         * the current caption flag and the shared loader.
         */
        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] photoNames = res
                        .getStringArray(R.array.Gallery129585_photo_files);
                String[] photoTitles = res
                        .getStringArray(R.array.Gallery129585_photo_titles);
                String[] photoCaptions = res
                        .getStringArray(R.array.Gallery129585_photo_captions);
                if (photoNames != null
                        && photoTitles != null
                        && photoCaptions != null) {
                    fragment = PhotoViewerFragment
                            .newInstance("Gallery129585/gallery_749434_693820_129585/"
                                                 + photoNames[position],
                                         photoTitles[position],
                                         photoCaptions[position],
                                         captionsVisible,
                                         imageLoader
                            );
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                int position) {
            PhotoViewerFragment fragment = null;
            // Returns the existing fragment for this position or one created by getItem. Any
            // earlier cache entry is cleared and replaced by a reference to the returned fragment.
            Object initializationResult = super.instantiateItem(container, position);
            if (initializationResult != null) {
                fragment = (PhotoViewerFragment) initializationResult;
                WeakReference<Fragment> oldFragmentRef = fragmentCache.get(position);
                if (oldFragmentRef != null) {
                    oldFragmentRef.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return initializationResult;
        }
    }

    /**
     * Copies the asset to a uniquely named file in a folder under the public Pictures directory,
     * or under external storage's Pictures folder before FROYO, creating the folder if needed. The
     * copy is then announced to the media scanner. Returns the file URI, or null when the position
     * has no photo path.
     */
    private Uri copyPhotoToGallery(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                File publicPhotoFile = null;
                Uri publicPhotoUri = null;
                String filename = photoUri.getLastPathSegment();
                // The extension keeps its dot; for example "cat01.jpg" gives ".jpg".
                String ext = filename.substring(filename.lastIndexOf("."));
                if (isWallpaper) {
                    if (filename != null
                                && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                        // Wallpaper copies keep the original extension but use the base name
                        // "wallpaper", so repeated copies become wallpaper.jpg, wallpaper1.jpg and
                        // so on through uniqueFileUri.
                        filename = "wallpaper";
                    } else {
                        ext = ".jpg";
                        filename = "wallpaper";
                    }
                } else {
                    if (filename != null
                            && !"".equals(filename)) {
                    } else {
                        ext = ".jpg";
                        filename = "image";
                    }
                }
                File appFolder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appFolder = new File(Environment
                                                 .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                         File.separator + "Wallpaper Cat HD");
                } else {
                    appFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                                                 + "Pictures" + File.separator + "Wallpaper Cat HD");
                }
                if (!appFolder.exists()) {
                    appFolder.mkdirs();
                }
                String parentPath = appFolder.getAbsolutePath();
                String fileUri = null;
                if (parentPath != null) {
                    fileUri = uniqueFileUri(parentPath, filename, ext);
                }
                if (fileUri != null) {
                    publicPhotoUri = Uri.parse(fileUri);
                }
                if (publicPhotoUri != null) {
                    publicPhotoFile = new File(publicPhotoUri.getPath());
                }
                if (publicPhotoFile != null) {
                    try {
                        // An IOException from opening or copying the asset is printed and reported
                        // with the wallpaper-failure toast. The URI computed above is still
                        // returned.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
                        copyStream(afd, publicPhotoFile);
                        // tell the media scanner about the new file so that it is
                        // immediately available to the user.
                        sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, publicPhotoUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return publicPhotoUri;
            }
        }
        return null;
    }
}
