/*
 * Shows a swipeable, full-screen set of photos whose asset names, titles and captions come from
 * parallel string arrays, and lets the user share the current photo or set it as wallpaper.
 * PhotoPagerAdapter builds one PhotoViewerFragment per array entry and keeps weak references to
 * them, so the caption toggle can reach pages that are still alive. captionsVisible is the shared
 * state: it is pushed to pages on scroll, on selection and on the menu toggle, and it is saved
 * across recreation. Sharing sends a content URI whose path is the asset path. Setting a wallpaper
 * first gets write-storage permission. It then copies the asset into a public Pictures folder,
 * finds or inserts that copy in MediaStore, and offers an attach-data chooser. If the chooser
 * fails, it uses a fallback or calls WallpaperManager.setStream, and a receiver shows a toast once
 * the wallpaper changes.
 */
package com.mivorio.dev748910.app842400;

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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev748910.app842400.ads.AdPlacement;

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

public class Gallery169271 extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * This static helper is shared by every instance and is only used to decide whether the
	 * "material" parent can be reached.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int selectedIndex = -1;

	/**
	 * This is only assigned here, so onCreate skips reading the index_position extra.
	 */
	private boolean hasIntentPosition = false;
	/**
	 * Fixed when the activity is constructed, from the device's capabilities. It gates the
	 * wallpaper menu items and applyWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the captions item, and fresh launches start with
	 * captions hidden.
	 */
	private boolean captionsDefault = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before setStream, so the wallpaper-changed receiver shows its toast only for
	 * changes this activity started. It is cleared again on failure.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Restoring uses true when the saved bundle lacks the key, which differs from the default of
	 * false used here.
	 */
	private boolean captionsVisible = captionsDefault;
	private CaptionHelper captionHelper = null;

	/**
	 * Set to 2 in setAsWallpaper, which matches case 2 in onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected int getDetailOverridesResId() {
		int id = super.getDetailOverridesResId();
		// Swaps each unpinned detail style for its pinned counterpart, so this screen's toolbar
		// stays pinned. Any other style passes through unchanged.
		if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			id = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
			id = R.style.DetailOverrides_PinnedNoImage;
		}
		return id;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return Gallery169271.this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery169271_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery169271_activity_title);

		if (savedInstanceState != null) {
			// A restored activity keeps the caption state the user last chose.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}

		captionHelper = CaptionHelper.getInstance(this);

		// Register interest in wallpaper change broadcast
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver is paired with unregisterReceiver in onDestroy, so it lives exactly as long
		// as the activity.
		registerReceiver(wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
	
		pager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16dp to pixels for the gap between pages; at a density of 2.0 this gives 32px.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (hasIntentPosition) {
			Bundle bundle = getIntent().getExtras();
			int n = -1;
			if (bundle != null) {
				n = bundle.getInt("index_position", -1);
			}
			if (n != -1) {
				pager.setCurrentItem(n, false);
			}
		}

		final LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// The content ad loads here and again in onDelayedAdLoad.
		AdBanner.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Remove wallpaper change broadcast receiver
		unregisterReceiver(wallpaperReceiver);
	}

	private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Wallpaper changes from other sources arrive here too; the toast shows only while a
			// set started by this activity is pending.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		final LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdBanner.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
	}

	/**
	 * Returns null when the index has no photo path. Otherwise it returns a chooser that wraps an
	 * ACTION_SEND intent carrying a JPEG stream.
	 */
	private Intent createShareIntent(final int selectedItem) {
		Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("image/jpeg");
				final String photoPath = getPhotoPath(selectedItem);
				if (photoPath != "") {
					Uri imageUri = Uri.parse("content://com.mivorio.dev748910.app842400.provider.FileAssetProvider/" + photoPath);
					i.putExtra(Intent.EXTRA_STREAM, imageUri);
					intent = i;
				}
			}
		}
		if (intent != null) {
			intent = Intent.createChooser(intent, getString(R.string.share_using));
		}
		return intent;
	}

	private String getPhotoPath(final int selectedItem) {
		final String[] files = getResources().getStringArray(R.array.Gallery169271_photo_files);
		// Returns "" for an out-of-range index or an empty entry. Otherwise it returns the entry
		// under the gallery folder: index 0 with "a.jpg" gives
		// "Gallery169271/gallery_842400_748910_169271/a.jpg".
		return ((selectedItem >= 0 && selectedItem < files.length && files[selectedItem] != "") ? "Gallery169271/gallery_842400_748910_169271/" + files[selectedItem] : "");
	}

	/**
	 *	Helper function to update the pager caption
	 */
	private void updateFragment(final int selectedItem, final boolean showCaption, final boolean animate) {
		// The bounds check lets callers pass position + 1 on the last page. instantiateItem
		// returns the existing fragment or creates one, and records its weak reference either way.
		if (selectedItem >= 0 && selectedItem < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, selectedItem);
			if (fragment != null) {
				fragment.setCaptionVisible(showCaption, animate);
			}
		}
	}

	/**
	 * Applies the current caption state, without animation, to the page at position and the
	 * next one.
	 */
	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// During a swipe the current page and the next one can both be on screen, so both get the
		// caption state. On the last page, position + 1 is rejected by updateFragment's bounds
		// check.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
	}

	@Override
	public final void onPageSelected(final int selectedIndex) {
		pager.currentView = null;

		// The selected page's caption is updated without animation.
		updateFragment(selectedIndex, captionsVisible, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The inflated menu always contains captions and wallpaper, and the flags prune them
			// here.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// Share is added in code rather than inflated, and shown as a toolbar action when
			// there is room.
			MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			setAsWallpaper();
			return true;
		case R.id.share:
			startActivity(createShareIntent(pager.getCurrentItem()));
			return true;
		case R.id.captions:
			// Flips the shared state. The current page animates, other live pages change at once,
			// and pages created later read captionsVisible in getItem.
			final boolean isVisible = !captionsVisible;
			captionsVisible = isVisible;
			final int currentItem = pager.getCurrentItem();
			updateFragment(currentItem, isVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); ++i) {
				// Only update fragments that already exist
				Fragment existing = null;
				// The entry is missing for positions never instantiated, and its referent is null
				// after destroyItem cleared it or the fragment was collected.
				final WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
				if (fragmentRef != null) {
					existing = fragmentRef.get();
				}
				final PhotoViewerFragment fragment = (PhotoViewerFragment)existing;
				if (i != currentItem && fragment != null) {
					fragment.setCaptionVisible(isVisible, false);
				}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setAsWallpaper() {
		// Request the permission
		permissionRequestCode = 2;
		// With the permission already granted, the wallpaper is applied at once. Otherwise the
		// request is asynchronous, and the outcome arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				final String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons share this listener, but only the positive button goes on
						// to request the permission; cancel just closes the dialog.
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery169271.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, onClick)
						.setNegativeButton(android.R.string.cancel, onClick)
						.create()
						.show();
			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}
		} else {
			// Permission granted
			applyWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Only a grant applies the wallpaper; a denial ends silently.
					applyWallpaper(pager.getCurrentItem());
				}
				break;
			}

			default: {
				// Forward results to super
				super.onRequestPermissionsResult(
						requestCode, permissions, grantResults);
			}
		}
	}

	/*******************************
	 *	Context Menu support
	 *******************************/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Items are told apart by group id, 1 for wallpaper and 3 for share, since every item
			// id is 0. onContextItemSelected switches on the group.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {	
		final int currentItem = pager.getCurrentItem(); 
		if (currentItem != -1) {
			switch (item.getGroupId()) {
			case 3:
				if (shareEnabled) {
					final Intent intent = createShareIntent(currentItem);
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			case 1:
				if (wallpaperEnabled) {
					setAsWallpaper();
				}
				return true;
			// Group 2 is consumed with no action; this menu never adds it.
			case 2:
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	private void applyWallpaper(int selectedItem) {
		if (wallpaperEnabled) {
			// Uses the attach-data chooser on Gingerbread and later, or when WallpaperSupport
			// reports support. Otherwise it goes straight to the setStream path at the end.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsAttachData()) {
				if (wallpaperEnabled)
				{
					final String photoPath = getPhotoPath(selectedItem);
					if (photoPath != "") {
						Uri imageUri = prepareImageUri(selectedItem, wallpaperEnabled);
						File file = (imageUri != null ? new File(imageUri.getPath()) : null);
						
						//
						// get a useable Uri
						//
						Uri useableImageUri = null;
						
						// Set as wallpaper.. check if we have this file in the Media Store
						String filePath = file.getAbsolutePath();							
						
						// Looks for an existing MediaStore row whose DATA column equals the copy's
						// path. An _ID of 42 becomes EXTERNAL_CONTENT_URI/42.
						Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					            new String[] { MediaStore.Images.Media._ID },
					             MediaStore.Images.Media.DATA + "=? ",
					             new String[] {filePath}, null);
						
						if (cur != null && cur.moveToFirst()) {
							int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));			
							// found it, set the URI
							useableImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id) );	
						}
						if (cur != null) {
							cur.close();
						}
						
						// A new MediaStore row is inserted only when no row was found and the
						// copied file is on disk.
						if (useableImageUri == null) {
							if (file.exists()) {
							    // insert it
								ContentValues values = new ContentValues();
							    values.put(MediaStore.Images.Media.DATA, filePath);
							    useableImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);						     
							}
						}
						
						if (useableImageUri != null) {
							// The receiving app gets read and write access to the MediaStore URI.
							// The chooser is started in a new task.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(useableImageUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent,getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();

							try {
								startActivity(chooser);						
								return;
							} catch (ActivityNotFoundException e) {							
								// With no activity for the chooser, the WallpaperSupport fallback
								// is used if one exists. Otherwise control falls through to
								// setting the stream directly.
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.launchFallback(this);	
									return;
								}
							}
							
							try
							{
								if (photoPath != "")
								{
									try
									{
										// No activity handled the chooser, so set the wallpaper directly
										wallpaperPending = true;
										// Try-with-resources closes the asset stream whether or
										// not setStream throws.
										try (InputStream stream = getResources().getAssets().open(photoPath)) {
											WallpaperManager.getInstance(this).setStream(stream);
										}
										
										getActivityTitleForAnalytics();
									}
									catch (IOException e2)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();				
									}
								}
								return;
							} catch (NullPointerException ex) {
							}
						}
					}	
				}
			} else {
				// Old method of setting wallpaper
				final String photoPath = getPhotoPath(selectedItem);
				if (photoPath != "") {
					try
					{
						// Marked pending before setStream, so the wallpaper-changed broadcast that
						// follows produces the success toast.
						wallpaperPending = true;
						try (InputStream stream = getResources().getAssets().open(photoPath)) {
							WallpaperManager.getInstance(this).setStream(stream);
						}
						
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();				
					}
				}
			}
		}		
	}

	/**
	 * Derives the target name from the asset name. With useWallpaperFolder, "a.jpg" gives
	 * "wallpaper" + ".jpg"; without it, "a.jpg" gives "a.jpg" + ".jpg". Returns null when there is
	 * no photo path or no URL.
	 */
	private Uri prepareImageUri(int selectedItem, boolean useWallpaperFolder) {
		// Returns the URI after saving the current image to SDCARD
		final String photoPath = getPhotoPath(selectedItem);
		Uri saveUri = null;
		File saveFile = null;
		if (photoPath != "") {
			Uri imageUri = Uri.parse(photoPath);
			if (imageUri != null) {
				final String imageFileName = imageUri.getLastPathSegment();
				final String fileExt = imageFileName.substring(imageFileName.lastIndexOf("."));

				String filename = imageFileName;
				String path = null;
				String ext = fileExt;

				if (useWallpaperFolder) {
					if (imageFileName == null || "".equals(imageFileName)) {
						filename = "wallpaper";
						ext = ".jpg";
					} else {
						filename = "wallpaper";
						ext = fileExt;
					}
				} else {
					if (imageFileName == null || "".equals(imageFileName)) {
						filename = "image";
						ext = ".jpg";
					} else {
						filename = imageFileName;
						ext = fileExt;
					}
				}

				File folder = null;
				// The folder is a fixed subfolder of the public Pictures directory. Before Froyo,
				// the same path is built from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					folder = new File(
							Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES)
									, File.separator + "Kaligrafi Indah"
					);
				} else {
					folder = new File(
							Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures"
							+ File.separator + "Kaligrafi Indah"
					);
				}

				if (folder != null && !folder.exists()) {
					folder.mkdirs();
				}

				path = folder.getAbsolutePath();

				String fileUrl = null;
				if (path != null) {
					// Picks a free name so an earlier copy is never overwritten.
					fileUrl = uniqueFileUrl(path, filename, ext);
				}

				if (fileUrl != null) {
					saveUri = Uri.parse(fileUrl);
					saveFile = (saveUri != null ? new File(saveUri.getPath()) : null);
				}

				if (saveFile != null) {
					try {
						// Asks the media scanner to index the new file, so it can show up in
						// MediaStore.
						AssetFileDescriptor assetFileDesc = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(assetFileDesc, saveFile);
						sendBroadcast(
								new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
										, saveUri
								)
						);
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so that no broken file is offered, and the
						// user is told.
						saveFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return saveUri;
	}

	private static String uniqueFileUrl(String path, String srcFilename, String ext) {
		int count = 0;
		String filename = srcFilename + ext;
		File file = new File(path, filename);
		while (file.exists()) {
			count++;
			filename = srcFilename + Integer.toString(count) + ext;
			file = new File(path, filename);
		}
		return "file://" + path + File.separator + filename;
	}

	private static void copyAssetToFile(AssetFileDescriptor src, File dstFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Copies in 8 KiB chunks until read returns -1 at the end of the asset. Each chunk
			// writes only the c bytes actually read.
			final byte[] buffer = new byte[8192];
			in = new BufferedInputStream(
					src.createInputStream()
			);

			out = new BufferedOutputStream(
					new FileOutputStream(
							dstFile
					)
			);

			int c;
			while ((c = in.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the output flushes its buffered tail to the file. A close failure is
			// rethrown, so the caller treats it as a failed copy.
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

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Save the caption state to re-open when app resumes
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		if (savedInstanceState != null) {
			// Load the caption state
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps page position to its live fragment. Weak references let destroyed fragments be
		 * collected while the caption toggle can still reach live ones.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Counts the file array on every call, so the pager's size always follows that
			// resource.
			return Gallery169271.this.getResources().getStringArray(R.array.Gallery169271_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			// Null fragment to return
			Fragment fragment = null;

			Resources resources = Gallery169271.this.getResources();
			if (resources != null) {
				final String[] files = resources.getStringArray(R.array.Gallery169271_photo_files);
				final String[] titles = resources.getStringArray(R.array.Gallery169271_photo_titles);
				final String[] captions = resources.getStringArray(R.array.Gallery169271_photo_captions);
				if (files != null && titles != null && captions != null) {
					// Uses the same folder prefix as getPhotoPath. Titles and captions are read at
					// the same index, so the three arrays must line up.
					final String path = "Gallery169271/gallery_842400_748910_169271/" + files[position];
					fragment = PhotoViewerFragment.newInstance(path, titles[position], captions[position], captionsVisible, captionHelper);
				}
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Update data source
			final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null) {
				// Clearing the reference makes the caption loop skip a page that has been
				// destroyed.
				fragmentRef.clear();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Object object = super.instantiateItem(container, position);
			if (object != null) {
				final PhotoViewerFragment fragment = (PhotoViewerFragment)object;

				// Update data source
				final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}
				// Replaces any earlier reference for this position, so the map holds at most one
				// fragment per page.
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
