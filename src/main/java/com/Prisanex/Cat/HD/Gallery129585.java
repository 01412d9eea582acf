/*
 * Shows the photos listed in a string-array resource as a grid of square thumbnails loaded from
 * the app's assets, and lets the user open a photo, set it as wallpaper or share it. Tapping a
 * cell starts the detail activity with the cell's position. Long-pressing builds a context menu
 * whose item ID is that position, and onContextItemSelected routes it by group ID. The wallpaper
 * route first checks the storage permission, keeping the position in selectedPosition across the
 * asynchronous request, then calls applyWallpaper. That method either streams the asset into
 * WallpaperManager or copies it to shared Pictures storage and offers a "set as" chooser.
 * wallpaperSetPending links the direct-set path to the broadcast receiver registered in onCreate,
 * which shows the success toast.
 */
package com.Prisanex.Cat.HD;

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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Top level class for the Photo Index page. This activity exists to organize
// the photos into a grid view.
public class Gallery129585 extends AndromoActivity {
    // The number of columns the grid layout will contain.
    private int columnCount = 0;

    // The size of the thumbnail image used for each cell item.
    private int thumbnailSize = 0;

    // RecyclerView used for the photo grid.
    protected RecyclerView recyclerView;

    // Layout manager for the photo grid.
    protected RecyclerView.LayoutManager layoutManager;

    // Custom adapter class for the grid view.
    PhotoGridAdapter adapter;

    // Determines how the photo grid is presented (list or grid).
    private int layoutType = 1;
    
	// The theme chosen by the user.
	int themeId = -1;

	// Navigation-related helper.
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	/**
	 * Position of the photo chosen for wallpaper, kept here so onRequestPermissionsResult can
	 * apply it after the permission dialog returns.
	 */
	private int selectedPosition;
	private int pendingIndex = -1;
	
	// Permissions
	int permissionRequestCode;
	/**
	 * Read once from DeviceSupport when the activity is built; it gates the wallpaper menu item,
	 * the context-menu listener and every branch of applyWallpaper.
	 */
	private boolean canSetWallpaper = !DeviceSupport.isWallpaperDisabled();
	/**
	 * Gates the share menu item and getShareIntent.
	 */
	private boolean canShare = true;

	/**
	 * Set just before WallpaperManager.setStream and cleared on failure or after the receiver
	 * shows its toast, so wallpaper changes made elsewhere produce no toast.
	 */
	private boolean wallpaperSetPending = false;
	
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery129585_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a shared string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static helper shared by all instances of this activity.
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

    // When the user picks an item from the long-press menu, this function will
    // be called with the menu item's ID.
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // Stays true for the items handled here; only unhandled items take the superclass result.
        boolean returnValue = true;

        // The menu ID should be equal to the position of the photo that this
        // menu is for.
    	int index = item.getItemId();

        // getAdapterPosition returns RecyclerView.NO_POSITION when the holder is no longer bound,
        // so such items go to the superclass.
        if (index != RecyclerView.NO_POSITION) {
            // Group IDs match those used in onCreateContextMenu: 1 is wallpaper and 3 is share,
            // while group 2 is accepted but does nothing.
            switch (item.getGroupId()) {
                // "Set as Wallpaper" was selected.
            	case 1:
                    if (canSetWallpaper) {
                        // Matches the request code checked in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        // Stored before any permission request so the result callback can reach it
                        // after the dialog closes.
                        selectedPosition = index;

                        int wallpaperPermissionCheck = ContextCompat.checkSelfPermission(
                                this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // When the permission is already granted, applyWallpaper runs at once.
                        // Otherwise it runs only from onRequestPermissionsResult after a grant.
                        if (wallpaperPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // The rationale dialog is shown only when the platform reports the
                            // user denied the permission before.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            	String rationaleString = getString(R.string.file_save_permission_request);
                            	// Both dialog buttons share this listener, but only
                            	// BUTTON_POSITIVE starts the permission request, so the negative
                            	// button just closes the dialog.
                            	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            		public final void onClick(DialogInterface dialog, int which) {
                            			switch (which) {
                                			case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery129585.this,
                                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                            					break;
                            			}
                            		}
                            	}; 
                            	new AlertDialog.Builder(this)
                            		.setMessage(rationaleString)
                            		.setPositiveButton("OK", dialogListener)
                            		.setNegativeButton("OK", dialogListener)
                            		.create()
                            		.show();
                            } else {
                                // Literal 2 is the same value as permissionRequestCode, so both
                                // paths end in the same result case.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // User has permission to set the wallpaper.
                            applyWallpaper(selectedPosition);
                        }
                    }
                    break;

            	case 2:
            		break;
                    
                // "Share" was selected.
            	case 3:
            		if (canShare) {
	            		// getShareIntent returns null when the photo's asset path is empty, in
	            		// which case nothing is started.
	            		Intent shareIntent = canShare ? getShareIntent(index) : null;
	            		if (shareIntent != null) {
	            			startActivity(shareIntent);
	            		}
            		}
            		break;
            	
            	default:
                    // Unknown group IDs fall back to the superclass handling.
                    returnValue = super.onContextItemSelected(item);
            		break;
            }
        } else {
            returnValue = super.onContextItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Listens for the system wallpaper-changed broadcast so a successful direct set can be
        // confirmed with a toast; onDestroy unregisters it.
        IntentFilter wallpaperChangedFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(wallpaperChangeReceiver, wallpaperChangedFilter);
        
    	// The theme is looked up only while the field still holds its -1 default.
    	if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

        // Set the toolbar's title and show it.
        setToolbarTitle(R.string.Gallery129585_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Without a recycler view in the layout, the grid setup is skipped but the ad layout is
        // still set up.
        if (recyclerView != null) {
            // Calculate values for the grid size based on screen size.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Starts from a third of the shorter screen side, rounds the column count up so the
            // cells fill the width, then recomputes the cell size from that count. For a 1080x700
            // display: min(360, 233) = 233, 1080 / 233 = 4, 4 is less than 4.63 so columns become
            // 5, and the thumbnail becomes 1080 / 5 = 216.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double) display.getWidth()) / ((double) thumbnailSize)) {
                columnCount++;
            }

            // The final size divides the width evenly among the columns, so it can be smaller than
            // the first estimate.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutType 1 gives the grid; 0 or any other value gives a single-column list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoGridAdapter(this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode, where the cells sit side by side.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }
        AdHelper.setupAdLayout(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance registered in onCreate; this must stay paired
        // with that registration.
        this.unregisterReceiver(wallpaperChangeReceiver);
    }

    // When a toolbar item is tapped, this function is called.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array means the request was cancelled, which is treated like a
                // denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // User gave us permission.
                    applyWallpaper(selectedPosition);
                } else {
                    // Permission denied; do not show the UI feature being requested.
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {    	
        super.onStart();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    // Sets the layout of the Photo Index UI.
    @Override
    protected void setContentView() {
        // Supplies the layout that onCreate then searches for the recycler and ad views.
        setContentView(R.layout.photo_index_main);
    }

    // Custom adapter class for the Photo Index grid RecyclerView.
    public final class PhotoGridAdapter extends RecyclerView.Adapter {
        private Context context;
        private BitmapLoader imageLoader = null;
        private final LayoutInflater inflater;

        /**
         * Thumbnail names come from the index array, while getPhotoAssetPath reads a separate
         * photo array; both are looked up by the same position.
         */
        int photoArrayId = R.array.Gallery129585_photo_index_files;
        Resources resources = getResources();

        String[] photoNames = resources.getStringArray(photoArrayId);

        // Holder for a single photo cell.
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View view) {
                super(view);

                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled, so long-press does nothing otherwise.
                if (canSetWallpaper || canShare) {
                	view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes each thumbnail a square of the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            // Selecting one of the photo cells will go to the corresponding
            // photo detail view.
            @Override
            public final void onClick(View v) {
                // May be RecyclerView.NO_POSITION if the holder is no longer bound; the value is
                // passed on unchanged.
                int position = this.getAdapterPosition();
                try {
                    // The detail class is resolved by name at runtime; if it cannot be found, the
                    // exception is swallowed and the tap does nothing.
                    Class<?> destinationClass = Class.forName("com.Prisanex.Cat.HD.Gallery129585_Content");
                    Intent intent = new Intent(Gallery129585.this, destinationClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail activity reads this extra to decide which photo to show.
                    intent.putExtra("index_position", position);
                    ContentLauncher.launch(Gallery129585.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            // Long pressing a cell brings up a context menu providing options
            // to set the photo as wallpaper or share the photo.
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
            	// The position is stored as each menu item's ID, which onContextItemSelected reads
            	// back as the photo index.
            	int index = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
            	if (canSetWallpaper) {
            		menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
            	}
            	if (canShare) {
            		menu.add(3, index, 0, R.string.photo_context_menu_share);
            	}
            }
        }

        public PhotoGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            // One loader per adapter, reused for every bound cell.
            this.imageLoader = BitmapLoader.create(context);
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;

            if (holder != null) {
                if (holder.thumbnail != null) {
                    // Thumbnails are read from the same asset folder that getPhotoAssetPath uses
                    // for full photos.
                    String path = "Gallery129585/gallery_749434_693820_129585/" + photoNames[position];

                    ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, path);
                    // The tag holds the requested path while a load is in flight; it is cleared
                    // below when the image comes back at once.
                    holder.thumbnail.setTag(path);

                    // Load the thumbnail. A drawable returned right away is
                    // shown now; otherwise the callback receives the image.
                    BitmapDrawable bitmap = imageLoader.load(path, callback);
                    if (bitmap != null) {
                        holder.thumbnail.setImageDrawable(bitmap);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated from the parent's context without attaching, as RecyclerView requires; the
            // holder then resizes the image view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailHolder(view);
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        // Check whether or not the wallpaper was successfully changed.
        @Override
        public final void onReceive(Context context, Intent intent) {
        	// Only a set started by this activity shows the toast; the flag is then reset so later
        	// changes stay silent.
        	if (wallpaperSetPending) {
                Toast.makeText(
                        context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
        	}
        }
    }

    /**
     * A single instance is kept so the same object can be registered in onCreate and unregistered
     * in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    
    // Copies the photo at the given position in the photos array into the
    // device's Pictures directory. You must have the WRITE_EXTERNAL_STORAGE
    // permission to perform this operation.
    private Uri copyAssetToPictures(int index, boolean asWallpaper) {
    	// Needs the WRITE_EXTERNAL_STORAGE permission. Returns the file URI of the copy, or null
    	// when the photo has no asset path. The URI is also returned after a failed copy, once the
    	// error toast has been shown.
    	String assetFile = getPhotoAssetPath(index);

    	if (assetFile != "") {
	    	Uri imageUri = Uri.parse(assetFile);
	    	if (imageUri != null) {
	        	String extension = null;
	        	
	    		String filename = imageUri.getLastPathSegment();
	        	// The extension includes the dot, for example ".png" from "cat12.png".
	        	extension = filename.substring(filename.lastIndexOf("."));

	    		// For wallpaper, the base name is replaced with "wallpaper" and the original
	    		// extension is kept, so "cat12.png" is saved as "wallpaper.png" or a numbered
	    		// variant of it.
	    		if (asWallpaper) {
                    if ((filename != null) && !"".equals(filename)) {
                    	extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else {
                    	filename = "wallpaper";
                    	extension = ".jpg";
                    }
	    		}
	    		else {
	            	// Outside wallpaper mode, the last path segment is kept as the base name
	            	// unless it is empty.
	            	if ((filename == null) || "".equals(filename)) {
                    	extension = ".jpg";
	            		filename = "image";
	            	}
	    		}
	    		
		    	File directory = null;
		    	// Newer builds ask the platform for the public Pictures folder; older ones build
		    	// the same path under external storage by hand. Either way a named subfolder is
		    	// used.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		    		directory = new File(Environment.getExternalStoragePublicDirectory(
		    				Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper Cat HD");
		    	} else {
					directory = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator + "Wallpaper Cat HD");
		    	}
	    		
	    		// mkdirs creates any missing parent folders; its result is not checked, so a
	    		// failure shows up later as an IOException on write.
	    		if (!directory.exists()) {
	    			directory.mkdirs();
	    		}
	
	    		String saveFilePath = directory.getAbsolutePath(); 
	
	    		if (saveFilePath != null) {
		    		saveFilePath = buildUniqueFileUri(saveFilePath, filename, extension);
	    		}
	
	    		File saveFile = null;
	    		Uri mediaUri = null;
	    		if (saveFilePath != null) {
		        	mediaUri = Uri.parse(saveFilePath);
		        	if (mediaUri != null) {
			        	// The URI's path component is the absolute file path used for writing.
			        	saveFile = new File(mediaUri.getPath());
		        	}
	    		}
	    		
	            if (saveFile != null) {
			        try {
			            AssetManager assetManager = getResources().getAssets();
			            AssetFileDescriptor assetFD = assetManager.openFd(assetFile);
			            copyStreamToFile(assetFD, saveFile);
						// Broadcast to notify other applications of the new image in the shared database
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
						this.sendBroadcast(mediaScanIntent);
						return mediaUri;
			        } catch (IOException e) {
			            e.printStackTrace();
			            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			            return mediaUri;
			        }			            
	            }
	            return mediaUri;
	    	}
    	}

    	return null;
    }

	// Gets the file path of the 'index'th photo.
	private String getPhotoAssetPath(int index) {
		// Returns the asset path relative to the assets root, or an empty string when the array
		// entry is empty. An index outside the array throws.
		String[] filenames = getResources().getStringArray(R.array.Gallery129585_photo_files);
		if (filenames[index] != "") {
			return "Gallery129585/gallery_749434_693820_129585/" + filenames[index];
		}
		return "";
	}

    // Generates a Uri for a file of the given filename in the given
    // directory which does not already exist.
    private static String buildUniqueFileUri(String dir, String filename, String extension) {
        int i = 0;
        String name = filename + extension;
    	File fileToSave = new File(dir, name);
        while (fileToSave.exists()) {
            i++;
            name = filename + i + extension;
        	fileToSave = new File(dir, name);
        }
        return "file://" + dir + File.separator + name;
    }

    // Copies the given input file stream to a newly-created file.   
    private static void copyStreamToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
        	// Errors are logged and rethrown so the caller can show its failure toast.
        	e.printStackTrace();
        	throw e;
        } finally {
            // Both streams are closed in finally; closing the buffered output stream also flushes
            // its last partial buffer to disk.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();                   
                }
            } catch (IOException e) {
            	e.printStackTrace();
            	throw e;
            }
        }
    }

    // Sets the wallpaper to the given photo, or offers a chooser to set the
    // photo as something else.
    private void applyWallpaper(int index) {
        // Chooses between two routes: on builds before Gingerbread, where the device helper does
        // not use a "set as" chooser, the asset is streamed straight into WallpaperManager.
        // Otherwise the photo is copied to shared storage, looked up or added in MediaStore, and
        // offered to other apps through an ATTACH_DATA chooser.
        if (canSetWallpaper) {
            // Before Gingerbread, where DeviceHelper.usesSetAsChooser() is false, the asset is
            // streamed straight into WallpaperManager. Otherwise the photo is copied to shared
            // storage and offered through a chooser.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !DeviceHelper.usesSetAsChooser()) {
            	if (canSetWallpaper) {
                    String uri = getPhotoAssetPath(index);

                    // An empty asset path means there is no photo to set, so nothing happens.
                    if (uri != "") {
                        try {
                            // Open the image asset and set as wallpaper
                            wallpaperSetPending = true;
                            AssetManager assetManager = getResources().getAssets();
                            InputStream ims = assetManager.open(uri);
                            try {
                                WallpaperManager.getInstance(this).setStream(ims);
                            } finally {
                                ims.close();
                            }
                            // Two analytics events are sent: one labelled with the asset path and
                            // one without a label.
                            AnalyticsTracker.trackEventWithLabel(
                                    "Photo",
                                    "Set as wallpaper",
                                    uri);
                            AnalyticsTracker.trackEvent(
                                    "Photo",
                                    "Set as wallpaper");
                        } catch (IOException e) {
                            wallpaperSetPending = false;
                            Toast.makeText(
                                    this,
                                    R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
            	}
            } else {
                if (canSetWallpaper) {
                    String assetFile = getPhotoAssetPath(index);

                    if (assetFile != "") {
                    	// canSetWallpaper is true on this branch, so the copy is always saved
                    	// under the wallpaper name.
                    	Uri mediaUri = copyAssetToPictures(index, canSetWallpaper);
                    	File imageFile = new File(mediaUri.getPath());
                        String imagePathName = imageFile.getAbsolutePath();
                        Uri mediaPath = null;
                        // Looks up an existing MediaStore row whose DATA column equals the copied
                        // file's absolute path.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                                    MediaStore.Images.Media._ID
                                },
                                MediaStore.Images.Media.DATA + "=? ", new String[] {
                                    imagePathName
                                }, null);
                        if ((cursor != null) && cursor.moveToFirst()) {
                            // Builds a content URI from the row ID, for example
                            // EXTERNAL_CONTENT_URI followed by /42.
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            mediaPath = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imagePathName);
                            mediaPath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // Without a MediaStore URI, no chooser is shown and nothing else happens.
                        if (mediaPath != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaPath, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the receiving app read and write the shared
                            // image through the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen app start in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        	AnalyticsTracker.trackEventWithLabel(
                                    "Photo",
                                    "Set picture as",
                                    assetFile);
                        	AnalyticsTracker.trackEvent(
                                    "Photo",
                                    "Set picture as");
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // When nothing can handle the chooser, a device-specific fallback
                                // is used if one is available; otherwise the asset is streamed
                                // straight into WallpaperManager.
                                if (DeviceHelper.hasWallpaperFallback()) {
                                	DeviceHelper.showWallpaperFallback(this);
                                } else {
                                	try {
	                                    // Open the image asset and set as wallpaper
                                		if (assetFile != "") {
			                            	try {
				                            	// Same direct-set steps as the pre-Gingerbread
				                            	// branch, including the pending flag that the
				                            	// wallpaper receiver checks.
				                            	wallpaperSetPending = true;
				                                AssetManager assetManager = getResources().getAssets();
				                                InputStream ims = assetManager.open(assetFile);
				                                try {
				                                    WallpaperManager.getInstance(this).setStream(ims);
				                                } finally {
				                                    ims.close();
				                                }
				                                AnalyticsTracker.trackEventWithLabel(
				                                        "Photo",
				                                        "Set as wallpaper",
				                                        assetFile);
				                                AnalyticsTracker.trackEvent(
				                                        "Photo",
				                                        "Set as wallpaper");
				                            } catch (IOException f) {
				                            	wallpaperSetPending = false;
				                                Toast.makeText(
				                                        this,
				                                        R.string.failed_to_set_wallpaper,
				                                        Toast.LENGTH_LONG).show();
				                            }
			                        	}
                                	}
                                	catch (NullPointerException npe) {
                                		/* Noop */
                                	}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a JPEG send intent whose stream is a content URI pointing at the asset through the
     * app's file-asset provider, wrapped in a chooser. Returns null when sharing is off or the
     * photo has no asset path.
     */
    private Intent getShareIntent(int index) {
		Intent shareIntent = null;
        if (canShare) {
        	shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String file = getPhotoAssetPath(index);
			if (file != "") {
				// The asset path is appended straight after the provider authority, so the
				// provider receives the path relative to the assets root.
				Uri uriToImage = Uri.parse("content://com.Prisanex.Cat.HD.provider.FileAssetProvider/" + file);
	    		shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
	    		shareIntent = Intent.createChooser(shareIntent, getString(
	    				R.string.share_using));
			} else {
				shareIntent = null;
			}
		}
		return shareIntent;

    }
}
