/*
 * Shows photos bundled in the app's assets as a thumbnail grid and lets the user open, share or
 * set one as wallpaper. onCreate sizes thumbnails from the display and attaches GalleryAdapter,
 * whose rows open the content activity on click and build a context menu whose item id is the
 * adapter position. onContextItemSelected routes by group id: sharing sends a content URI, while
 * the wallpaper action secures the storage write permission before setPhotoAsWallpaper runs.
 * wallpaperSetPending is shared with WallpaperChangeReceiver, which toasts on the next
 * wallpaper-changed broadcast and clears it.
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
import android.graphics.Color;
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

public class Gallery129589 extends AndromoActivity {

	// Reachability checker
	private static AndromoActivity.NavigationHelper parentChecker = new NavigationHelper();

	/**
	 * White works as an unset marker: onCreate replaces it with the theme color only while it
	 * still equals white.
	 */
	int themeColor = Color.WHITE;

	@SuppressWarnings("unused")
	private int selectedIndex = -1;

	/**
	 * Read once per instance; gates the context menu entry, the group 1 handler and every path in
	 * setPhotoAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceSupport.isWallpaperDisabled();

	private boolean shareEnabled = true;
	/**
	 * Set just before a direct WallpaperManager call and cleared on failure or by
	 * WallpaperChangeReceiver, so only wallpaper changes made here produce the success toast.
	 */
	private boolean wallpaperSetPending = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

	/**
	 * Computed in onCreate from the display; ThumbnailHolder reads it, so holders must be created
	 * after onCreate has run.
	 */
	private int thumbnailSize = 0;
	
	private int columnCount = 0;

	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list.
	 */
	private int layoutType = 1;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	GalleryAdapter adapter;

	/**
	 * Holds the permission request code (2) so the rationale dialog listener can reuse it after
	 * onContextItemSelected returns.
	 */
	int requestCode;
	/**
	 * Adapter position of the photo awaiting permission, read again in onRequestPermissionsResult.
	 */
	private int pendingItemId;

	private Uri saveImageToGallery(int photoIndex, boolean isWallpaper) {
		File photoFile = null;
		Uri savedFileUri = null;
		Uri saveFileUri = null;
		String photoPath = getPhotoPath(photoIndex);
		if (photoPath != "") {
			Uri assetUri = Uri.parse(photoPath);
			if (assetUri != null) {
				String filename = assetUri.getLastPathSegment();
				// The extension keeps its dot: "cat.jpg" gives ".jpg".
				String extension = filename.substring(filename.lastIndexOf("."));
				if (isWallpaper) {
					if (filename == null || "".equals(filename)) {
						filename = "wallpaper";
						extension = ".jpg";
					} else {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}

				File directory = null;

				// getExternalStoragePublicDirectory exists from API 8 on; older releases build the
				// same Pictures path from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper Cat HD");
				} else {
					directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper Cat HD");
				}

				// Creates the whole directory chain on first use so the copy has a place to land.
				if (!directory.exists()) {
					directory.mkdirs();
				}
				String directoryPath = directory.getAbsolutePath();
				
				if (directoryPath != null) {
					directoryPath = buildUniqueFileUri(directoryPath, filename, extension);
				}

				if (directoryPath != null) {
					saveFileUri = Uri.parse(directoryPath);
				}

				if (saveFileUri != null) {
					photoFile = new File(saveFileUri.getPath());
				}

				if (photoFile != null) {
					try {
						// photoPath is a path inside the APK's assets, not a URI. openFd works only
						// on assets stored uncompressed and throws an IOException otherwise.
						AssetFileDescriptor photoFd = this.getResources().getAssets().openFd(photoPath);

						copyAssetToFile(photoFd, photoFile);

						// Asks the media scanner to index the new file so gallery apps and the
						// media store can see it.
						Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveFileUri);
						sendBroadcast(scanner);
						savedFileUri = saveFileUri;
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						// The Uri is returned after a failed copy too, so callers get a path whose
						// file may be absent or incomplete.
						savedFileUri = saveFileUri;
					}
				}
			}
		}
		return savedFileUri;
	}

	/**
	 * Maps an index into the full-size photo array to an asset-relative path, e.g. "a.jpg" becomes
	 * "Gallery129589/gallery_749434_693820_129589/a.jpg". Callers treat the empty string as no
	 * photo; the index must lie inside the array.
	 */
	private String getPhotoPath(int photoIndex) {
		Resources resources = this.getResources();
		String[] fileNames = resources.getStringArray(R.array.Gallery129589_photo_files);
		String photoPath = "";
		
		if (fileNames[photoIndex] != "") {
			photoPath = "Gallery129589/" + "gallery_749434_693820_129589" + "/" + fileNames[photoIndex];
		}
		
		return photoPath;
	}

	private static String buildUniqueFileUri(String directory, String filename, String extension) {
		String fullFilename = filename + extension;
		final File file = new File(directory, fullFilename);
		int index = 0;

		while (file.exists()) {
			fullFilename = filename + (++index) + extension;
			File newFile = new File(directory, fullFilename);
			if (!newFile.exists()) {
				break;
			}
		}

		return "file://" + directory + File.separator + fullFilename;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks; errors are logged and rethrown, and both
	 * streams are closed in finally even when the copy fails.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try {
			byte[] buff = new byte[8192];
			inputStream = new BufferedInputStream(asset.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			int bytesRead;
			while ((bytesRead = inputStream.read(buff)) != -1) {
				outputStream.write(buff, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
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

	/**
	 * On API 9 and above, or when DeviceHelper.usesSetAsChooser() is true, the photo is saved to
	 * storage, looked up or added in the media store and offered through an attach-data chooser.
	 * Otherwise the asset is streamed straight into WallpaperManager.
	 */
	private void setPhotoAsWallpaper(int photoIndex) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || DeviceHelper.usesSetAsChooser()) {
				if (wallpaperEnabled) {
					String photoPath = getPhotoPath(photoIndex);
					if (photoPath != "") {
						// wallpaperEnabled is true here, so the copy is named "wallpaper" plus the
						// asset's extension.
						Uri imageUri = saveImageToGallery(photoIndex, wallpaperEnabled);
						File image = new File(imageUri.getPath());
						String filePath = image.getAbsolutePath();
						Uri target = null;	 
						// Looks for an existing media store row whose DATA column equals the saved
						// path, reusing its id instead of adding a duplicate row.
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
								new String[] { filePath }, null);
						if (c != null && c.moveToFirst()) {
							int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							target = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else {
							// A new row is inserted only when the file was really written.
							if (image.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
								target = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (c != null) {
							c.close();
						}
						if (target != null) {
							Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							attachIntent.setDataAndType(target, "image/*");
							attachIntent.putExtra("mimeType", "image/*");
							// Grants the chosen app access to the media store Uri it receives.
							attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
							Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
							AnalyticsTracker.trackEventWithLabel("Photo", "Set picture as", photoPath);
							AnalyticsTracker.trackEvent("Photo", "Set picture as");
	
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// When no activity can handle the chooser and
								// DeviceHelper.hasWallpaperFallback() is false, this falls back to
								// setting the wallpaper directly.
								if (DeviceHelper.hasWallpaperFallback())
									DeviceHelper.showWallpaperFallback(this);
								else {
									try {
										if (photoPath != "") {
											try {
												// Set before setStream so the wallpaper-changed
												// broadcast that follows finds the flag and shows
												// the success toast.
												wallpaperSetPending = true;
												InputStream istream = this.getResources().getAssets().open(photoPath);
												WallpaperManager manager = WallpaperManager.getInstance(this);
												try {
													manager.setStream(istream);
												} finally {
													// Closing in finally releases the asset stream even
													// when setStream throws.
													istream.close();
												}

												AnalyticsTracker.trackEventWithLabel("Photo", "Set as wallpaper", photoPath);
												AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");

											} catch (IOException ex) {
												// Cleared on failure so a later unrelated wallpaper
												// change does not report success.
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
									}
								}
							}
	
						}						
					}
				}
			} else {
				// Direct path for releases without the chooser flow: no copy is saved and the
				// asset stream goes to WallpaperManager.
				String photoPath = getPhotoPath(photoIndex);
				if (photoPath != "") {
					try {
						wallpaperSetPending = true;
						InputStream istream = this.getResources().getAssets().open(photoPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(istream);
						} finally {
							istream.close();
						}

						AnalyticsTracker.trackEventWithLabel("Photo", "Set as wallpaper", photoPath);
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");

					} catch (IOException ex) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}				
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129589_activity_title);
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
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static NavigationHelper with the "material" argument.
		return parentChecker.canReachParent(this, "material");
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
	 * The item id carries the adapter position and the group id the action, both set in
	 * ThumbnailHolder.onCreateContextMenu: 1 sets a wallpaper, 3 shares, any other group goes to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();

		// An id of NO_POSITION means the menu was built with no adapter position, so there is no
		// photo to act on.
		if (id == RecyclerView.NO_POSITION) {
			result = super.onContextItemSelected(item);
		} else {
			switch (item.getGroupId()) {
			case 1: // set as wallpaper
				if (wallpaperEnabled) {
					// Request code 2 is what onRequestPermissionsResult matches to resume the
					// wallpaper action.
					this.requestCode = 2;
					pendingItemId = id;
					// Saving a copy needs the external storage write permission; when it is
					// already granted the wallpaper is set at once.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int which) {
									switch (which) {
									// Only the positive button requests the permission, and any
									// other choice just closes the dialog.
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery129589.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
									default:
										break;
									}
								}

							};

							// Both buttons share one listener, and only BUTTON_POSITIVE triggers
							// the request.
							new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", buttonClickListener).setNegativeButton("OK", buttonClickListener).create().show();
						} else {
							ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						}
					} else {
						setPhotoAsWallpaper(pendingItemId);
					}
				}
				break;
			// onCreateContextMenu never adds group 2 items, so this case does nothing.
			case 2:
				break;
			case 3: // share
				if (shareEnabled) {
					Intent intent = null;
					if (shareEnabled) {
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						String photoPath = getPhotoPath(id);
						if (photoPath != "") {
							// The asset path is appended to the provider's content URI, so the
							// receiving app reads the photo through the provider without a copy
							// being saved.
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.Prisanex.Cat.HD.provider.FileAssetProvider/" + photoPath));
							intent = Intent.createChooser(intent, getString(R.string.share_using));
						} else {
							// No chooser starts when the photo has no file name.
							intent = null;
						}
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register a listener for a "wallpaper changed" broadcast intent
		IntentFilter wallpaperChangedIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered early so broadcasts caused by this activity reach WallpaperChangeReceiver
		// while it lives.
		registerReceiver(wallpaperChangedReceiver, wallpaperChangedIntentFilter);

		if (themeColor == Color.WHITE) {
			themeColor = ThemeHelper.getThemeColor(this);
		}

		setToolbarTitle(R.string.Gallery129589_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Starts from a third of the smaller display side. Portrait 1080x1920: min(360, 640) =
			// 360, 1080 / 360 = 3 columns, size stays 360. Landscape 1920x1080: 360, 1920 / 360 =
			// 5.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			// Rounds the column count up when the width does not divide evenly, so the landscape
			// example gets 6 columns.
			if ( columnCount < (double)display.getWidth() / thumbnailSize ) {
				columnCount++;
			}
			// Shrinks thumbnails to fill the width exactly: 1920 / 6 = 320 in the landscape
			// example.
			thumbnailSize = display.getWidth() / (columnCount);

			recyclerView.setHasFixedSize(true);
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
			adapter = new GalleryAdapter(this);
			
			if (layoutType == 1) {
				// Spacing is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		// Adds banner.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The layout from setContentView must supply contentAdLayout for the banner.
		AdHelper.setupAdLayout(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregister the listener for a "wallpaper changed" broadcast intent
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Code 2 resumes the wallpaper action for pendingItemId only when the first result is a grant;
	 * a denial does nothing, and other codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setPhotoAsWallpaper(pendingItemId);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

	@Override
	protected void setContentView() {
		// This layout supplies the recycler and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Item count comes from the thumbnail array, yet positions also index the full-size array in
	 * getPhotoPath, so that array needs at least as many entries in matching order.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {
		private Context context = null;

		@SuppressWarnings("unused")
		private final LayoutInflater inflater;

		private BitmapLoader bitmapLoader = null;

		int photoArrayId = R.array.Gallery129589_photo_index_files;
		
		Resources resources = Gallery129589.this.getResources();
		
		/**
		 * Field initializers read the thumbnail names once, when the adapter is built.
		 */
		String[] photoFiles = resources.getStringArray(photoArrayId);

		public GalleryAdapter(final Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			bitmapLoader = BitmapLoader.create(context);
		}
		
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder only makes ThumbnailHolder instances.
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				String photoPath = "Gallery129589" + "/" + "gallery_749434_693820_129589" + "/" + photoFiles[position];
				ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, photoPath);
				// The view is tagged with its path before loading; the tag stays only while the
				// image has to arrive through the callback.
				thumbnailHolder.thumbnail.setTag(photoPath);

				BitmapDrawable bitmap = bitmapLoader.load(photoPath, callback);
				
				// A bitmap returned at once is shown immediately and the tag is cleared.
				if (bitmap != null) {
					thumbnailHolder.thumbnail.setImageDrawable(bitmap);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(row);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View view) {
				super(view);
				
				view.setOnClickListener(this);
				
				// The context menu is attached only when at least one menu action is enabled.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Every thumbnail is a square of the size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
				// The adapter position is passed as "index_position"; the content activity is
				// looked up by name, and if that fails the click does nothing.
				int position = getAdapterPosition();

				try {
					@SuppressWarnings("rawtypes")
					Class contentActivityClass = Class.forName("com.Prisanex.Cat.HD.Gallery129589_Content");
					Intent showPhotoIntent = new Intent(Gallery129589.this, contentActivityClass);
					showPhotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					showPhotoIntent.putExtra("index_position", position);
					
					ContentLauncher.launch(Gallery129589.this, showPhotoIntent);
				} catch (ClassNotFoundException e) {
				}

			}
			
			@Override
			public final void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes each item's id, and group ids 1 and 3 are what
				// onContextItemSelected switches on.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Shows the success toast only while wallpaperSetPending is true, so wallpaper changes made
	 * elsewhere stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

}
