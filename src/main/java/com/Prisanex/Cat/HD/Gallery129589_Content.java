/*
 * Shows the photos of one album, stored in the app's assets, in a swipeable pager, and lets the
 * user toggle captions, share the current photo or set it as wallpaper. Three parallel
 * string-array resources (files, titles, captions) are indexed by pager position, and each asset
 * path is the album folder plus the file name. The pager adapter keeps weak references to live
 * page fragments so that a caption toggle reaches pages other than the current one, and
 * page-change callbacks reapply the shared captionsVisible flag. Setting a wallpaper first checks
 * the storage-write permission, then copies the asset to public Pictures storage, registers it
 * with the media store and opens an attach-data chooser, with WallpaperManager as the fallback.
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
 * View a photo at full size and allow swiping through the album.
 */
public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Supplies one PhotoViewerFragment per entry of the photo file array and records which
	 * fragment instance currently backs each position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by pager position; weak references so this map does not keep fragments alive after
		 * the pager drops them. destroyItem clears entries but never removes them, so a lookup can
		 * yield a reference whose get() is null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			// The count is read from resources on every call; getItem indexes the title and
			// caption arrays with the same position, so those arrays must be at least this long.
			String[] photoFiles = getResources().getStringArray(R.array.Gallery129589_photo_files);
			return photoFiles.length;
		}
		@Override
		public Fragment getItem(int index) {
			PhotoViewerFragment fragment = null;
			Resources res = getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery129589_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery129589_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery129589_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// Same path format as getPhotoPath, so sharing and wallpaper actions refer to
					// the asset this page displays.
					String photoPath = "Gallery129589/" + "gallery_749434_693820_129589" + "/" + photoFiles[index];
					// The fragment gets the caption state current at creation time and the
					// activity's shared loader, so pages created after a toggle start in the right
					// state.
					fragment = PhotoViewerFragment.newInstance(photoPath,
								photoTitles[index], photoCaptions[index], captionsVisible, imageLoader);
				}
			}
			// Null only when resources or one of the arrays are unavailable.
			return fragment;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter returns the fragment already held for this position if
			// there is one, and otherwise calls getItem, so the reference stored below always
			// points at the instance the pager uses.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;
				// Clears the previous reference for this position before replacing it.
				WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				if (oldRef != null) { oldRef.clear(); }
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clearing the reference makes the caption loop in onOptionsItemSelected skip this
			// destroyed page.
			WeakReference<Fragment> oldRef = fragmentRefs.get(position);
			if (oldRef != null) { oldRef.clear(); }
		}
	}

	/** View pager showing the photos. */
	PhotoViewPager photoPager;
	/** Pager adapter for the album photos. */
	PhotoPagerAdapter pagerAdapter;

	int lastIndex = -1;

	/** Whether to open the photo index passed in the intent. */
	private boolean restorePosition = true;
	/** Whether to offer to set a photo as wallpaper. */
	private boolean canSetWallpaper = !DeviceSupport.isWallpaperDisabled();
	/** Whether to offer to share the current photo */
	private boolean canShare = true;
	/** Whether to show captions by default. */
	private boolean captionsDefault = true;

	/** Application-wide navigation helper for activity-to-activity navigation. */
	private static NavigationHelper navigationHelper = null;
	static {
		// One helper shared by every instance of this activity.
		navigationHelper = new NavigationHelper();
	}

	/**
	 * Shows the success toast only while this activity has a wallpaper change pending, so
	 * wallpaper changes made elsewhere are ignored. It then resets the flag so that each request
	 * produces at most one toast.
	 */
	final private class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	private boolean wallpaperSetPending = false;

	/** Whether to show the captions for all photos. */
	private boolean captionsVisible = captionsDefault;

	/**
	 * Set to 2 by checkPermissionAndSetWallpaper and passed by the dialog listener, matching case
	 * 2 in onRequestPermissionsResult.
	 */
	private int storagePermissionRequestCode;

	/** Helper for loading photos, shared by the photo fragments. */
	private BitmapLoader imageLoader = null;

	/*
	// ====================================================================================================================================================================
	// Activity title and analytics string functions
	// ====================================================================================================================================================================
	*/

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129589_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity() { return true; }

	/*
	// ====================================================================================================================================================================
	// Global UI flags and their default values
	// ====================================================================================================================================================================
	*/

	@Override
	protected int getDetailOverridesResId() {
		// Swaps the unpinned detail styles for their pinned counterparts; any other style id is
		// returned unchanged.
		int overridesResId = super.getDetailOverridesResId();
		if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
			overridesResId = R.style.DetailOverrides_PinnedNoImage;
		return overridesResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.canReachParent(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() { return true; }

	/*
	// ====================================================================================================================================================================
	// Activity lifetime (creation/destruction)
	// ====================================================================================================================================================================
	*/

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Returns an empty string when index is outside the file array or the entry fails the check
	 * below; callers treat that value as "no photo".
	 */
	private String getPhotoPath(int index) {
		String path = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery129589_photo_files);
		if (index >= 0 && index < photoFiles.length) {
			if (photoFiles[index] != "") {
				path = "Gallery129589/" + "gallery_749434_693820_129589" + "/" + photoFiles[index];
			}
		}
		return path;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup the title bar and image
		setToolbarTitle(R.string.Gallery129589_activity_title);

		// Restore saved state
		if (savedInstanceState != null) {
			// Falls back to true when the bundle lacks the key.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}
		// A single loader per activity, handed to every page fragment by the adapter.
		imageLoader = BitmapLoader.create(this);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before any wallpaper action can run, so the confirmation toast is not missed.
		registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

		// Setup the pager and its adapter
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		photoPager = (PhotoViewPager)findViewById(R.id.pager);
		// Separate pages by 16 dp.
		Resources res = Gallery129589_Content.this.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Converts 16 dp to pixels for this display; at a density of 2.0 this yields 32.
		int marginPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
		photoPager.setPageMargin(marginPixels);
		photoPager.setAdapter(pagerAdapter);
		// The activity's page callbacks keep each visible page's caption in step with
		// captionsVisible.
		photoPager.setOnPageChangeListener(this);
		// Navigate to the photo index passed in the intent
		if (restorePosition) {
			Bundle bundle = getIntent().getExtras();
			int photoIndex = -1;
			if (bundle != null)
				photoIndex = bundle.getInt("index_position", -1);
			if (photoIndex != -1) {
				// false jumps straight to the page without a scroll animation.
				photoPager.setCurrentItem(photoIndex, false);
			}
		}

		// Set up bottom-aligned ad window
		AdHelper.setupAdLayout(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.Prisanex.Cat.HD.ads.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the caption flag before super runs, with the same default as onCreate.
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
			// Key read back by onCreate and onRestoreInstanceState.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// Inflates the full menu, then removes items that the flags disable.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare) {
			// The share item is added in code under the share id that onOptionsItemSelected
			// handles.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Flips the shared flag, animates the change on the visible page, then updates every other
		// live page without animation.
		if (id == R.id.captions) {
			captionsVisible = !captionsVisible;
			// Change the caption on the current fragment with animation
			int currentItem = photoPager.getCurrentItem();
			updateFragmentCaption(currentItem, captionsVisible, true);
			// Change the caption on all other fragments without animation
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				// Only pages whose fragments are still referenced are updated; pages created later
				// read the flag in getItem.
				WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
				Fragment frag = (fragmentRef != null) ? fragmentRef.get() : null;
				if (i != currentItem) {
					if (frag != null) {
						((PhotoViewerFragment) frag).setCaptionsVisible(captionsVisible, false);
					}
				}
			}
		} else if (id == R.id.set_as_wallpaper) {
			checkPermissionAndSetWallpaper();
		} else if (id == R.id.share) {
			// Shares the page that is current when the item is tapped.
			Intent shareIntent = createShareIntent(photoPager.getCurrentItem());
			startActivity(shareIntent);
		} else {
			// Didn't handle the command, pass it to the parent superclass
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Items are told apart by group id (1 for wallpaper, 3 for share); every item id is 0, so
		// onContextItemSelected switches on the group.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int currentItem = photoPager.getCurrentItem();
		// When no page is current, the selection goes to the superclass.
		if (currentItem != -1) {
			switch(item.getGroupId()) {
			case 1:
				if (canSetWallpaper) {
					checkPermissionAndSetWallpaper();
				}
				handled = true;
				break;
			// No item in this group is added in onCreateContextMenu; the case only consumes the
			// event.
			case 2:
				// Unused
				handled = true;
				break;
			case 3:
				if (canShare) {
					Intent shareIntent = createShareIntent(currentItem);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Callback function invoked when dialog buttons are pressed.
	 */
	private DialogInterface.OnClickListener permissionDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Request the storage permission
					ActivityCompat.requestPermissions(Gallery129589_Content.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							storagePermissionRequestCode);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// Cancelled
					break;
			}
		}
	};

	private void checkPermissionAndSetWallpaper() {
		// Code 2 is also used in the direct request below and handled in
		// onRequestPermissionsResult.
		storagePermissionRequestCode = 2;
		// If the permission is already granted, the current page is set at once; otherwise the
		// request continues asynchronously.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String permissionRequest = getString(R.string.file_save_permission_request);
				AlertDialog.Builder
						dialogBuilder = new AlertDialog.Builder (this)
						.setMessage(permissionRequest)
						.setPositiveButton("OK", permissionDialogListener)
						.setNegativeButton("OK", permissionDialogListener);
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
			} else {
				// No explanation needed, directly request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setPhotoAs(photoPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// Acts only when the first result is a grant; a denial does nothing. The page used is
			// the one current when the result arrives.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setPhotoAs(photoPager.getCurrentItem());
			}
		} break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/** Copies the specified photo to external storage and returns its file URI. */
	private Uri copyPhotoToStorage(int index, boolean isWallpaper) {
		Uri destinationUri = null;
		String photoPath = getPhotoPath(index);
		if (photoPath != "") {
			Uri baseUri = Uri.parse(photoPath);
			if (baseUri != null) {
				String fileBaseName = baseUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "cat.jpg" gives ".jpg".
				String fileExtension = fileBaseName.substring(fileBaseName.lastIndexOf("."));
				String fileName = fileBaseName;
				if (isWallpaper) {
					// Wallpaper copies are named "wallpaper" plus the source extension, such as
					// "wallpaper.jpg", or "wallpaper1.jpg" once that name is taken.
					fileName = "wallpaper";
					if (fileBaseName != null && !"".equals(fileBaseName)) {
						fileExtension = fileBaseName.substring(fileBaseName.lastIndexOf("."));
					} else {
						fileExtension = ".jpg";
					}
				} else {
					if (fileBaseName == null || "".equals(fileBaseName)) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}
				File destinationFile = null;
				File directoryFile = null;
				String directoryName = "Wallpaper Cat HD";
				// From Froyo onward the public Pictures directory comes from the platform; older
				// builds assemble the same location from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					directoryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), java.io.File.separator + directoryName);
				else
					directoryFile = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + Environment.DIRECTORY_PICTURES + java.io.File.separator + directoryName);
				if (!directoryFile.exists())
					directoryFile.mkdirs();
				String directoryPath = directoryFile.getAbsolutePath();
				String destinationPath = null;
				if (directoryPath != null)
					destinationPath = uniqueFileUri(directoryPath, fileName, fileExtension);
				if (destinationPath != null) {
					destinationUri = Uri.parse(destinationPath);
					if (destinationUri != null)
						destinationFile = new File(destinationUri.getPath());
				}
				if (destinationFile != null) {
					try {
						// AssetManager.openFd throws for compressed assets; that IOException lands
						// in the catch below and shows the failure toast.
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoPath);
						copyStream(assetFd, destinationFile);
						// Asks the media scanner to index the new file so that it appears in the
						// media store.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(Gallery129589_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return destinationUri;
	}

	private void setPhotoAs(int index) {
		String type = "Photo";
		if (!canSetWallpaper)
			return;
		// From Gingerbread onward, or when the device helper asks for it, the photo goes through
		// an attach-data chooser; otherwise WallpaperManager sets it directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || DeviceHelper.usesSetAsChooser()) {
			// Copy the photo to storage and let the user pick an app to set it with
			if (canSetWallpaper) {
				File srcFile = null;
				Uri imageUri = null;
				String photoPath = getPhotoPath(index);
				if (photoPath != "") {
					// canSetWallpaper is true here because of the early return, so the copy is
					// named as a wallpaper.
					Uri copiedUri = copyPhotoToStorage(index, canSetWallpaper);
					srcFile = new File(copiedUri.getPath());
					String srcFilePath = srcFile.getAbsolutePath();
					String[] imageProjection = new String[] {
							android.provider.MediaStore.Images.ImageColumns._ID
					};
					// Looks up an existing media-store row by file path. If one is found, its _ID
					// is appended to the external images URI, e.g. id 42 gives
					// EXTERNAL_CONTENT_URI/42; if not, and the file exists, a new row is inserted.
					Cursor imageCursor = Gallery129589_Content.this.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							imageProjection,
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { srcFilePath }, null);
					if (imageCursor != null && imageCursor.moveToFirst()) {
						int imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
						// use imageId for content Uri
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					} else if (srcFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, srcFilePath);
						imageUri = Gallery129589_Content.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					// The cursor is closed whether or not a row matched.
					if (imageCursor != null) {
						imageCursor.close();
					}
					if (imageUri != null) {
						String mimeType = "image/*";
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, mimeType);
						intent.putExtra("mimeType", mimeType);
						// Lets the chosen app read and write the content URI without holding its
						// own storage permission.
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// Needed whenever a chooser might be started from a context without a
						// task.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AnalyticsTracker.trackEventWithLabel(type, "Set picture as", photoPath);
						AnalyticsTracker.trackEvent(type, "Set picture as");
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException e2) {
							// No receiver found for ATTACH_DATA, so just set the wallpaper
							if (DeviceHelper.hasWallpaperFallback()) {
								DeviceHelper.showWallpaperFallback(Gallery129589_Content.this);
							} else {
								try {
									if (photoPath != "") {
										try {
											// Set before setStream so the wallpaper-changed
											// broadcast produces the success toast; reset when
											// loading fails.
											wallpaperSetPending = true;
											InputStream imageStream = Gallery129589_Content.this.getResources().getAssets().open(photoPath);
											WallpaperManager manager = WallpaperManager.getInstance(Gallery129589_Content.this);
											try {
												manager.setStream(imageStream);
											} finally {
												// The asset stream is closed even when setStream
												// throws.
												imageStream.close();
											}
											AnalyticsTracker.trackEventWithLabel(type, "Set as wallpaper", photoPath);
											AnalyticsTracker.trackEvent(type, "Set as wallpaper");
										} catch (IOException e) {
											wallpaperSetPending = false;
											Toast.makeText(Gallery129589_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e3) {
									// Ignored
								}
							}
						}
					}
				}
			}
		} else {
			// Use the WallpaperManager class directly to set the wallpaper (pre-Gingerbread)
			String photoPath = getPhotoPath(index);
			if (photoPath != "") {
				try {
					wallpaperSetPending = true;
					InputStream imageStream = getResources().getAssets().open(photoPath);
					WallpaperManager manager = WallpaperManager.getInstance(Gallery129589_Content.this);
					try {
						manager.setStream(imageStream);
					} finally {
						imageStream.close();
					}
					AnalyticsTracker.trackEventWithLabel(type, "Set as wallpaper", photoPath);
					AnalyticsTracker.trackEvent(type, "Set as wallpaper");
				} catch (IOException e) {
					wallpaperSetPending = false;
					Toast.makeText(Gallery129589_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Copies all bytes from the asset descriptor into dest in 8 KiB chunks. Errors are logged and
	 * rethrown, and the input stream is closed before the output stream.
	 */
	private static void copyStream(AssetFileDescriptor source, File dest) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(source.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(dest));
			byte[] buffer = new byte[1024 * 8];
			int count = 0;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e2) {
				e2.printStackTrace();
				throw e2;
			}
		}
	}

	private static String uniqueFileUri(String directoryPath, String fileName, String fileExtension) {
		String destFileBaseName = fileName + fileExtension;
		File destFile = new File(directoryPath, destFileBaseName);
		int counter = 0;
		while (true) {
			if (destFile.exists()) {
				counter++;
				destFileBaseName = fileName + counter + fileExtension;
				destFile = new File(directoryPath, destFileBaseName);
			} else {
				break;
			}
		}
		return "file://" + directoryPath + java.io.File.separator + destFileBaseName;
	}

	/**
	 * Index outside 0..count-1 is ignored. instantiateItem returns the live fragment, or creates
	 * it through getItem, so the page's weak reference is also refreshed.
	 */
	private void updateFragmentCaption(int index, boolean captionVisible, boolean doAnimate) {
		Fragment fragment = null;
		if (index >= 0 && index < pagerAdapter.getCount()) {
			fragment = (Fragment) pagerAdapter.instantiateItem(photoPager, index);
			if (fragment != null) {
				((PhotoViewerFragment)fragment).setCaptionsVisible(captionVisible, doAnimate);
			}
		}
	}

	/**
	 * Clears the pager's scrollListener, then sets the caption of the given page without animation.
	 */
	@Override
	public void onPageSelected(int position) {
		// Refresh the caption of the newly selected page
		photoPager.scrollListener = null;
		// The newly selected page may have been created or restored since the last toggle, so its
		// caption is reapplied.
		updateFragmentCaption(position, captionsVisible, false);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// Update the captions of the pages being scrolled, without animation
		updateFragmentCaption(position, captionsVisible, false);
		// During a drag the pages at position and position+1 are on screen; past the last page,
		// the bounds check in updateFragmentCaption skips the call.
		updateFragmentCaption(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Returns a chooser around an ACTION_SEND intent whose stream is a content URI for the photo's
	 * asset path. Returns null when sharing is off or the index has no photo path.
	 */
	private Intent createShareIntent(int index) {
		Intent shareIntent = null;
		if (canShare) {
			Intent intent = null;
			if (canShare) {
				intent = new Intent(Intent.ACTION_SEND);
				// The MIME type is image/jpeg whatever the file extension is.
				intent.setType("image/jpeg");
				String photoPath = getPhotoPath(index);
				if (photoPath != "") {
					// The content URI is the provider authority followed by the asset-relative
					// photo path.
					Uri imageUri = Uri.parse("content://com.Prisanex.Cat.HD.provider.FileAssetProvider" + "/" + photoPath);
					intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				} else {
					intent = null;
				}
			}
			shareIntent = null;
			if (intent != null)
				shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
		}
		return shareIntent;
	}
}
