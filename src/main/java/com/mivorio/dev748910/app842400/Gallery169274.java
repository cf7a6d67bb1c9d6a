/*
 * Shows a swipeable pager of photos bundled as app assets, with titles and captions taken from
 * string arrays that share each photo's index, and lets the user share the current photo or set it
 * as wallpaper. The pager adapter builds one viewer fragment per asset and keeps weak references
 * to the live ones, so a caption toggle can reach the current page with animation and other live
 * pages without it. Setting a wallpaper first needs external storage write permission; the asset
 * is then copied to the public pictures folder, looked up or added in the media store, and offered
 * through an attach-data chooser, with a direct WallpaperManager write as the last resort. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, shows a success
 * message only after a direct write started here.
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
import android.content.res.AssetManager;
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

public class Gallery169274 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate and null before it; the menu, page and wallpaper handlers all read these
     * two fields.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    private boolean hasIndexExtra = false;
    /**
     * Computed once when the activity is constructed; it gates the options menu item, the context
     * menu entry and applyWallpaperAt.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean captionsDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on IO failure or by the
     * receiver, so the success toast follows only writes started by this activity and not
     * wallpaper changes made elsewhere.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility applied to every page; saved under "CaptionState" and read back with a
     * default of true when a saved bundle lacks the key.
     */
    private boolean captionState = captionsDefault;
    private CaptionHelper captionHelper = null;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static ActivityHelper activityHelper = new ActivityHelper();

    @Override protected boolean isParentReachable() { return activityHelper.isParentReachable(this, "material"); }

    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }
    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart and keeps the
     * background-image choice, e.g. UnpinnedNoImage becomes PinnedNoImage; any other style passes
     * through unchanged.
     */
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }
    protected boolean isDetailActivity() { return true; }
    protected boolean isToolbarEnabled() { return true; }
    protected boolean getHandleCustomWindowColor() { return false; }
    protected String getActivityTypeForAnalytics() { return "Photo"; }
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery169274_activity_title); }

    protected void setContentView() { setContentView(R.layout.photo_main); }

    @SuppressWarnings("deprecation")
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery169274_activity_title);

        // Reading the flag here, before the pager exists, means fragments built while the adapter
        // is attached already get the saved caption state.
        if (null != savedInstanceState) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsDefault;
        }

        captionHelper = CaptionHelper.getInstance(this);

        // Registered before any wallpaper action can run; the matching unregister happens in
        // onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages, so the spacing scales with screen
        // density, e.g. 32px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // The listener lets scrolling and selection push the caption state into the page
        // fragments.
        pager.setOnPageChangeListener(this);

        // When enabled, the "index_position" extra selects the opening page without animation; a
        // missing bundle or a value of -1 leaves the pager on its first page.
        if (hasIndexExtra) {
            Bundle bundle = getIntent().getExtras();

            int index = -1;
            if (bundle != null) {
                index = bundle.getInt("index_position", -1);
            }

            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Load an ad into the content ad layout.
        AdBanner.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Fills the same content ad slot again when the base class asks for a delayed load.
     */
    @Override public void onDelayedAdLoad() { // Handle ad delay
        super.onDelayedAdLoad();

        AdBanner.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override protected void onStart() { super.onStart(); }

    @Override protected void onStop() { super.onStop(); }

    @Override protected void onPause() { super.onPause(); }

    @Override protected void onResume() { super.onResume(); }

    @Override public void onBackPressed() { super.onBackPressed(); }

    // Menu Options

    private boolean shareEnabled = true;

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose stream is a content URI made by
     * appending the asset path to the provider prefix, then wraps it in a chooser. Returns null
     * when sharing is disabled or when getPhotoPath yields an empty path, such as for an
     * out-of-range page.
     */
    private Intent createShareIntent(int pageIndex) {
        Intent shareIntent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoFile = getPhotoPath(pageIndex);
                if (photoFile != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev748910.app842400.provider.FileAssetProvider/" + photoFile));
                } else {
                    shareIntent = null;
                }
            }

            if (null != shareIntent) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Maps a page index to an asset path by putting the gallery asset folder in front of the entry
     * from the photo files array, e.g. entry "a.jpg" becomes the folder path plus "/a.jpg"; any
     * index outside 0 to length minus 1 gives an empty string.
     */
    private String getPhotoPath(int pageIndex) {
        final String[] photoPaths = getResources().getStringArray(R.array.Gallery169274_photo_files);

        String photoPath = "";

        if (pageIndex >= 0 && pageIndex < photoPaths.length && photoPaths[pageIndex] != "") {
            photoPath = "Gallery169274/gallery_842400_748910_169274/" + photoPaths[pageIndex];
        }

        return photoPath;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is set before the base class restores the rest of the state.
        if (null != savedInstanceState) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stored under the same key that onCreate and onRestoreInstanceState read.
        if (null != savedInstanceState) {
            savedInstanceState.putBoolean("CaptionState", captionState);
        }
    }

    /**
     * Creates pages lazily by position; the page count comes from the photo files array, while
     * getItem also indexes the titles and captions arrays, so those must be at least as long or it
     * throws ArrayIndexOutOfBoundsException.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references to the fragments currently instantiated, keyed by position, so the
         * caption toggle can reach live off-screen pages without keeping destroyed fragments in
         * memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public final int getCount() { return getResources().getStringArray(R.array.Gallery169274_photo_files).length; }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] filePaths = res.getStringArray(R.array.Gallery169274_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery169274_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery169274_photo_captions);

                if (filePaths != null && photoTitles != null && photoCaptions != null) {
                    String assetPath = "Gallery169274/gallery_842400_748910_169274/" + filePaths[position];
                    String title = photoTitles[position];
                    String caption = photoCaptions[position];
                    // Each new fragment starts with the current captionState, so pages created
                    // after a toggle already show the toggled state.
                    fragment = PhotoViewerFragment.newInstance(assetPath, title, caption, captionState, captionHelper);
                }
            }

            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the map entry; later lookups get null from get() and
            // skip that position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (null != ref) {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base adapter returns the fragment it already holds for this position or builds
            // one through getItem; the cast expects every page to be a PhotoViewerFragment.
            Object instFrag = super.instantiateItem(container, position);
            if (null != instFrag) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) instFrag;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (null != ref)
                    ref.clear();

                // Replaces any earlier reference, so each position maps to at most one live
                // fragment.
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }
            return instFrag;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) { }

    /**
     * Positions outside 0 to count minus 1 are ignored, e.g. position + 1 while on the last page;
     * otherwise instantiateItem returns the page's fragment, creating it if needed, and its
     * caption is set.
     */
    private void updateFragment(int position, boolean showCaption, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(showCaption, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the page at position and the one to its right can be visible, so
        // both get the caption state without animation; scrolling from page 3 toward 4 updates 3
        // and 4.
        updateFragment(position, captionState, false);
        updateFragment(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int index) {
        // Resets the pager's currentView on each selection, then brings the newly selected page in
        // line with captionState.
        pager.currentView = null;
        updateFragment(index, captionState, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is inflated in full, then items this activity cannot serve are removed.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions item stays only when captionsDefault is true, and the wallpaper item
            // only when the device supports wallpapers.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code rather than from the menu resource, shown as an
            // action with the share icon.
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
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag, animates the change on the visible page, then updates
                // other live pages without animation; pages not yet created take the flag from
                // getItem.
                captionState = !captionState;

                int currentPosition = pager.getCurrentItem();
                updateFragment(currentPosition, captionState, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Positions with no entry or a cleared reference yield null and are skipped.
                    PhotoViewerFragment fragment = pagerAdapter.fragmentRefs.get(i) != null ? (PhotoViewerFragment) pagerAdapter.fragmentRefs.get(i).get() : null;

                    if (i != currentPosition && fragment != null) {
                        fragment.setCaptionVisible(captionState, false);
                    }
                }

                return true;

            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;

            case R.id.share:
                // Uses the page showing at the moment the item is tapped.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private int permissionRequestCode;

    /**
     * If write permission is already granted, the current page is applied at once. Otherwise a
     * rationale dialog is shown whose OK button requests the permission, or the permission is
     * requested directly; the answer comes back to onRequestPermissionsResult under request code
     * 2.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and Cancel share this listener, and only the positive button requests
                        // the permission, so Cancel just closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery169274.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, okClickListener)
                        .setNegativeButton(android.R.string.cancel, okClickListener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaperAt(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaperAt(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            // Context entries are told apart by group id, 1 for wallpaper and 3 for share, while
            // every item id is 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every action here works on the page currently shown in the pager.
        int pageIndex = pager.getCurrentItem();
        if (pageIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        setAsWallpaper();
                    }
                    return true;
                // Group 2 is consumed without any action.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareIntent(pageIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * On the main path the asset is copied to a public picture file, its media store row is found
     * or created, and the image is offered through an ACTION_ATTACH_DATA chooser so the user picks
     * the app that sets it. If no activity can take the chooser, WallpaperSupport's fallback runs
     * or the asset is streamed straight into WallpaperManager. When neither the SDK check nor
     * attach-data support passes, the direct stream path runs at once.
     */
    private void applyWallpaperAt(int itemIndex) {
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsAttachData()) {
                if (wallpaperSupported) {
                    String photoFile = getPhotoPath(itemIndex);
                    if (photoFile != "") {
                        Uri imageUri = saveImageForWallpaper(itemIndex, wallpaperSupported);

                        File file = new File(imageUri.getPath());

                        String absolutePath = file.getAbsolutePath();

                        Uri imageContentUri = null;

                        // Looks for an existing media store row whose DATA column equals the
                        // file's absolute path, so a saved file is not listed twice.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // The row id is appended to the collection URI, e.g. id 57 gives the
                            // external images URI followed by "/57".
                            imageContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            imageContentUri = null;
                        }
                        // Closed once, after every branch has finished reading it.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageContentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageContentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the chosen app read and write the image through the content
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                            // Starts the chosen activity in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.launchFallback(this);
                                } else {
                                    try {
                                        if (photoFile != "") {
                                            try {
                                                // Set before the write so the following
                                                // wallpaper-changed broadcast shows the success
                                                // toast; an IOException resets it and shows the
                                                // failure toast instead.
                                                wallpaperPending = true;
                                                // Try-with-resources closes the asset stream whether
                                                // or not setStream succeeds.
                                                try (InputStream is = getResources().getAssets().open(photoFile)) {
                                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                                    wm.setStream(is);
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioex) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npex) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Same direct write as the fallback above, used when the attach-data route is not
                // available.
                String photoFile = getPhotoPath(itemIndex);
                if (photoFile != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream is = getResources().getAssets().open(photoFile)) {
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            wm.setStream(is);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into a fixed subfolder of the public Pictures directory; the name is
     * "wallpaper" plus the asset's extension when asWallpaper is true, otherwise the asset's own
     * name. uniqueFileUri avoids overwriting, and a media scan is broadcast after a successful
     * copy. The destination URI is set before copying, so it is returned even after a failed copy;
     * an empty asset path returns null.
     */
    private Uri saveImageForWallpaper(int itemIndex, boolean asWallpaper) {
        String assetPath = getPhotoPath(itemIndex);

        Uri src = null;
        Uri dest = null;
        String fileName = "";
        String extension = "";

        if (assetPath != "") {
            src = Uri.parse(assetPath);
            if (src != null) {
                String assetFileName = src.getLastPathSegment();
                // Takes everything from the last dot, e.g. "sunset.png" gives ".png"; a file name
                // with no dot makes lastIndexOf return -1 and substring throw, so asset names need
                // an extension.
                extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                if (asWallpaper) {
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        // With "sunset.png" this yields the base name "wallpaper" and extension
                        // ".png".
                        fileName = "wallpaper";
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        fileName = assetFileName;
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    } else {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File targetLocation;
                // FROYO and later ask the platform for the public pictures directory; older builds
                // put the same path together by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetLocation = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Kaligrafi Indah");
                } else {
                    targetLocation = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kaligrafi Indah");
                }

                if (!targetLocation.exists()) {
                    // Creates the folder and any missing parent folders.
                    targetLocation.mkdirs();
                }

                String folderPath = targetLocation.getAbsolutePath();
                if (folderPath != null) {
                    String fileUriString = uniqueFileUri(folderPath, fileName, extension);
                    if (fileUriString != null) {
                        dest = Uri.parse(fileUriString);
                    }
                }

                File targetFile = null;
                if (dest != null) {
                    targetFile = new File(dest.getPath());
                }
                if (targetFile != null) {
                    final AssetManager mgr = getResources().getAssets();

                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset throws here and reaches the outer catch before any file
                        // is written.
                        AssetFileDescriptor srcAsset = mgr.openFd(assetPath);
                        try {
                            copyAsset(srcAsset, targetFile);

                            // The scan broadcast asks the media scanner to index the new file.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
                            sendBroadcast(intent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A partial copy is removed, so that no broken file is offered.
                            targetFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return dest;
    }

    private static String uniqueFileUri(String path, String filename, String extension) {
        File file = new File(path, filename + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(path, filename + i + extension);
        }

        return "file://" + path + File.separator + file.getName();
    }

    /**
     * Streams the asset to the file in 8 KB chunks; a read or write error is logged and rethrown
     * so the caller can delete the partial file, and both streams are closed in finally.
     */
    private static void copyAsset(final AssetFileDescriptor srcAsset, final File destinationFile) throws IOException {
        final int BUFFER_SIZE = 8192;

        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(srcAsset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while (true) {
                int nread;
                nread = in.read(buffer);
                // read returns -1 only at end of stream, which ends the copy.
                if (nread == -1) {
                    break;
                }

                // Only the bytes read this time are written, since the final read usually fills
                // the buffer only in part.
                out.write(buffer, 0, nread);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                // Closing the buffered output flushes its last bytes to the file, so an error here
                // is rethrown as a failed copy.
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * As an inner class it reads and clears the activity's wallpaperPending; it is registered for
     * ACTION_WALLPAPER_CHANGED.
     */
    private final class WallpaperReceiver extends android.content.BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Any wallpaper change while a write is pending counts as success, and clearing the
            // flag limits it to one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }

        }
    }
}
