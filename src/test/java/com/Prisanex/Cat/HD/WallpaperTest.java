/*
 * Tests set-as-wallpaper and share from four entry points: both grids through a context item, one
 * viewer through its options menu and the other through a long-press menu on the photo. Before
 * each test LegacyMediaStore is registered for the media store authority so the app can insert its
 * copy by file path. Tests grant or withhold WRITE_EXTERNAL_STORAGE, decide which activities
 * resolve, and read back the chooser or wallpaper intent, the copied file, the wallpaper bitmap,
 * toasts and analytics hits. In every case photo_3.jpg is acted on, and its asset bytes are the
 * reference for copies and provider reads.
 */
package com.Prisanex.Cat.HD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * A share URI is this prefix followed by the asset path, as the share test asserts.
     */
    private static final String PROVIDER = "content://com.Prisanex.Cat.HD.provider.FileAssetProvider/";
    private static final String PHOTOS_85 = "Gallery129585/gallery_749434_693820_129585/";
    private static final String PHOTOS_89 = "Gallery129589/gallery_749434_693820_129589/";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installMediaStore() {
        // Runs before every test so the provider is registered in that test's environment.
        LegacyMediaStore.install();
    }

    /** The four screens, each opened at photo 2 and asked through one of its menus. */
    private enum Entry { GRID_85, GRID_89, VIEWER_85_OPTIONS, VIEWER_89_LONG_PRESS }

    @Test
    public void setAsWallpaperCopiesEachPhotoUnderANewNameAndOffersTheSetAsChooser() throws Exception {
        // Granting first skips the permission flow entirely.
        grantStorage();
        // Within this test the copies collect in one folder, so the expected name, indexed by
        // Entry ordinal, runs from wallpaper.jpg to wallpaper3.jpg.
        String[] expected = { "wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg", "wallpaper3.jpg" };
        for (Entry entry : Entry.values()) {
            // Cleared per entry so the single hit counted below belongs to this entry.
            ShadowLog.reset();
            Activity screen = open(entry);
            setAsWallpaper(entry, screen);

            File copy = new File(picturesDir(), expected[entry.ordinal()]);
            assertArrayEquals(asset(photoPath(entry)), read(new FileInputStream(copy)));
            Intent target = chooserTarget(screen, Intent.ACTION_ATTACH_DATA);
            assertEquals("image/*", target.getType());
            // LegacyMediaStore.insert appends its new row number to the external images URI, so
            // the data URI must start with it.
            assertTrue(target.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
            // &ea and &el carry the event action and label; exactly one hit must name the action
            // and the photo's asset path.
            assertEquals(1, TestSupport.hits("&ea=Set picture as", "&el=" + photoPath(entry)).size());
        }
    }

    @Test
    public void shareOffersAnAssetUriThatTheProviderOpens() throws Exception {
        for (Entry entry : Entry.values()) {
            Activity screen = open(entry);
            if (entry == Entry.VIEWER_85_OPTIONS) {
                shadowOf(screen).clickMenuItem(R.id.share);
            } else if (entry == Entry.VIEWER_89_LONG_PRESS) {
                longPressPhoto(screen, 3);
            } else {
                // The test expects group 3 to mean share and id 2 to point at photo_3.jpg, as with
                // the wallpaper item.
                screen.onContextItemSelected(contextItem(3, 2));
            }
            Intent send = chooserTarget(screen, Intent.ACTION_SEND);
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(PROVIDER + photoPath(entry), uri.toString());
            byte[] photo = asset(photoPath(entry));
            // The provider must stream the exact asset bytes, and its typed descriptor must report
            // the same length.
            assertArrayEquals(photo, read(app.getContentResolver().openInputStream(uri)));
            assertEquals(photo.length, app.getContentResolver().openTypedAssetFileDescriptor(uri, "image/*", null).getLength());
            // The provider's query row must carry the file name, byte size and JPEG type for the
            // shared URI.
            try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
                assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex("_size")));
                assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
            }
        }
    }

    @Test
    public void withoutPermissionItIsRequestedAndAGrantCarriesOnWithTheSamePhoto() throws Exception {
        for (Entry entry : Entry.values()) {
            ShadowLog.reset();
            Activity screen = open(entry);
            setAsWallpaper(entry, screen);
            // The app asks with request code 2, and the same code is passed back below.
            assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
            // Robolectric records a permission request as a started activity; consuming it here
            // keeps later getNextStartedActivity calls on the app's own starts.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());

            screen.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    new int[] { PackageManager.PERMISSION_DENIED });
            // A denial must start nothing.
            assertNull(shadowOf(screen).getNextStartedActivity());

            screen.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    new int[] { PackageManager.PERMISSION_GRANTED });
            // A grant must carry on with the same photo: a chooser, then one hit for photo_3's
            // path.
            Intent target = chooserTarget(screen, Intent.ACTION_ATTACH_DATA);
            assertNotNull(target.getData());
            assertEquals(1, TestSupport.hits("&ea=Set picture as", "&el=" + photoPath(entry)).size());
        }
    }

    @Test
    public void rationaleDialogRequestsThePermissionOnlyFromItsPositiveButton() throws Exception {
        // Forcing the rationale makes every set-as request show the explanation dialog first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        for (Entry entry : Entry.values()) {
            Activity screen = open(entry);
            setAsWallpaper(entry, screen);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Nothing may be requested while the dialog is only shown.
            assertNull(shadowOf(screen).getLastRequestedPermission());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling lets the button's click handling and the dismissal run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(screen).getLastRequestedPermission());

            // A second request shows a new dialog, so the latest one is fetched again.
            setAsWallpaper(entry, screen);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetDirectlyAndTheChangeIsToastedOnce() throws Exception {
        grantStorage();
        // With activity checking on, startActivity throws ActivityNotFoundException for intents
        // nothing resolves, so the set-as chooser finds no app and the app falls back.
        shadowOf(app).checkActivities(true);
        for (Entry entry : Entry.values()) {
            ShadowToast.reset();
            ShadowLog.reset();
            Activity screen = open(entry);
            setAsWallpaper(entry, screen);
            // The fallback must hand a bitmap to WallpaperManager for the system wallpaper.
            assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
            assertEquals(1, TestSupport.hits("&ea=Set as wallpaper", "&el=" + photoPath(entry)).size());

            // Two change broadcasts must still give a single toast.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withNoSetAsAppTheDevicesWallpaperPickerOpensWhereThereIsOne() throws Exception {
        grantStorage();
        shadowOf(app).checkActivities(true);
        // A resolvable ACTION_SET_WALLPAPER activity; with it present, the app must start that
        // picker rather than set the bitmap itself.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.picker";
        picker.activityInfo.name = "com.example.picker.Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (Entry entry : Entry.values()) {
            Activity screen = open(entry);
            setAsWallpaper(entry, screen);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
            // No bitmap may be set when the picker is opened instead.
            assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

    @Test
    @Config(shadows = FailingWallpaperManager.class)
    public void aWallpaperThatCannotBeSetShowsTheFailureToast() throws Exception {
        grantStorage();
        shadowOf(app).checkActivities(true);
        for (Entry entry : Entry.values()) {
            ShadowToast.reset();
            Activity screen = open(entry);
            setAsWallpaper(entry, screen);
            assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
            // A change broadcast after a failure adds no toast; only the failure toast counts.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void providerRefusesAMissingAssetWithItsMessage() throws Exception {
        Uri missing = Uri.parse(PROVIDER + "Gallery129585/missing.jpg");
        ContentResolver resolver = app.getContentResolver();
        // The type comes back even though the asset does not exist.
        assertEquals("image/jpeg", resolver.getType(missing));
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail("a missing asset opened");
        } catch (FileNotFoundException e) {
            // The exception text is the unable_to_open_file string formatted with the URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // For a missing asset the row has no _size column, yet still names the file by its
            // last path segment.
            assertEquals(-1, cursor.getColumnIndex("_size"));
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
        }
    }

    /** WallpaperManager that can't take the photo. */
    @Implements(WallpaperManager.class)
    public static class FailingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        @Override
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            // sneaky throws before returning; the RuntimeException type argument lets the checked
            // IOException leave a method that cannot declare it.
            throw FailingWallpaperManager.<RuntimeException>sneaky(new IOException("cannot set"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> E sneaky(Throwable error) throws E {
            // The cast to E is erased at runtime, so it cannot fail and the original IOException
            // is thrown unchanged.
            throw (E) error;
        }
    }

    /**
     * Grids open as launched; viewers open at index_position 2, the page longPressPhoto looks up.
     */
    private Activity open(Entry entry) {
        switch (entry) {
            case GRID_85:
                return Robolectric.buildActivity(Gallery129585.class).setup().get();
            case GRID_89:
                return Robolectric.buildActivity(Gallery129589.class).setup().get();
            case VIEWER_85_OPTIONS:
                return Robolectric.buildActivity(Gallery129585_Content.class,
                        new Intent(app, Gallery129585_Content.class).putExtra("index_position", 2)).setup().get();
            default:
                return Robolectric.buildActivity(Gallery129589_Content.class,
                        new Intent(app, Gallery129589_Content.class).putExtra("index_position", 2)).setup().get();
        }
    }

    /**
     * Group 1 selects set-as-wallpaper in the grid's context item (id 2) and in the long-press
     * menu.
     */
    private static void setAsWallpaper(Entry entry, Activity screen) {
        switch (entry) {
            case VIEWER_85_OPTIONS:
                shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
                break;
            case VIEWER_89_LONG_PRESS:
                longPressPhoto(screen, 1);
                break;
            default:
                screen.onContextItemSelected(contextItem(1, 2));
                break;
        }
    }

    private static String photoPath(Entry entry) {
        // The two 85 entries use PHOTOS_85, the other two PHOTOS_89; the file is always
        // photo_3.jpg.
        return (entry == Entry.GRID_85 || entry == Entry.VIEWER_85_OPTIONS ? PHOTOS_85 : PHOTOS_89) + "photo_3.jpg";
    }

    /**
     * Long-presses the photo on the viewer's current page and taps the item of the given group in
     * the menu that the platform builds and shows for it.
     */
    private static void longPressPhoto(Activity viewer, int group) {
        // Page 2 because open starts viewers there; performLongClick returns true only if a
        // listener handled it.
        assertTrue(GalleryTest.page(viewer, 2).findViewById(R.id.photo).performLongClick());
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        // The menu must hold exactly two items, one per group.
        assertEquals(2, items.getCount());
        for (int i = 0; i < items.getCount(); i++) {
            // Matching by group id, not position, keeps the test independent of item order.
            if (((MenuItem) items.getItem(i)).getGroupId() == group) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        fail("no item of group " + group);
    }

    /**
     * Builds the MenuItem that onContextItemSelected receives, without opening a real context
     * menu.
     */
    private static RoboMenuItem contextItem(int group, int id) {
        RoboMenuItem item = new RoboMenuItem(id);
        item.setGroupId(group);
        return item;
    }

    private static Intent chooserTarget(Activity screen, String action) {
        // The next started activity must be a chooser wrapping a target with the given action in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File picturesDir() {
        // The test expects the app's copies in this folder under the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpaper Cat HD");
    }

    private byte[] asset(String path) throws IOException {
        // read closes the asset stream when done.
        return read(app.getAssets().open(path));
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1; try-with-resources closes the input
     * even when a read fails.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
