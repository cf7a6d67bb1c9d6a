/*
 * Shows a swipeable, full-screen sequence of photos whose file names, titles and captions come
 * from three parallel string-array resources, with each page built as a PhotoViewerFragment from
 * an asset path. The pager adapter keeps weak references to the pages it creates, so the caption
 * toggle can reach every live page. The shared captionsVisible flag drives each page and is saved
 * in the instance-state bundle. Share and set-as-wallpaper are offered from both the options menu
 * and the context menu. Setting a wallpaper first needs the write-storage permission, then either
 * streams the asset to WallpaperManager or exports it to public Pictures and offers it through an
 * ACTION_ATTACH_DATA chooser, with a receiver registered in onCreate confirming the change.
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

public class Gallery169272 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper is shared by every instance; in this class it is used only to answer
     * isParentReachable.
     */
    private static ActivityHelper activityHelper = new ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and keeps the image or
        // no-image choice, so UnpinnedNoImage becomes PinnedNoImage; any other style id passes
        // through unchanged.
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
    public String[] getParentClassNamesArray() {
        // The parent class names come from an array resource rather than code, so changing the
        // navigation parents needs only a resource edit.
        return getResources().getStringArray(R.array.activity_000_classes);

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery169272_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    // This broadcast receiver is notified whenever the system wallpaper changes
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    int pendingIndex = -1;
    /**
     * Decides whether onCreate opens at the page named by the launching intent's index_position
     * extra; while it is false the pager starts at its first page.
     */
    private boolean useIntentIndex = false;
    /**
     * Computed once when the instance is constructed; it hides both wallpaper menu entries and
     * guards every path through applyWallpaper.
     */
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the captions item, and a fresh start (no saved
     * bundle) begins with captions hidden.
     */
    private boolean captionsAvailable = false;
    /**
     * Set true just before WallpaperManager.setStream and cleared by the receiver or on failure,
     * so only a wallpaper change started here produces the success toast.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsAvailable;
    /**
     * Obtained in onCreate before the adapter is attached, because getItem hands it to every new
     * page.
     */
    private CaptionHelper captionHelper = null;
    /**
     * Set to 2 in setAsWallpaper for the rationale dialog's request; onRequestPermissionsResult
     * matches the same literal 2, so the two must stay equal.
     */
    private int wallpaperRequestCode;

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Changes made by other apps while this activity is alive leave the flag false and are
            // ignored.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        public PhotoPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file-name array alone; getItem indexes the title
            // and caption arrays with the same position, so those arrays must be at least as long.
            return getResources().getStringArray(R.array.Gallery169272_photo_files).length;
        }

        /**
         * Keyed by page position; the references are weak so the map never keeps a destroyed page
         * alive. Entries are cleared but never removed, so a lookup may return a reference whose
         * referent is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        @Override
        public final Fragment getItem(int position) {
            Fragment item = null;

            // Get the file name and captions for the photo from the string arrays
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery169272_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery169272_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery169272_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // Prefixes the asset folder to the file name and passes the current
                    // captionsVisible, so a page created after a toggle starts in the toggled
                    // state.
                    item = PhotoViewerFragment.newInstance("Gallery169272/gallery_842400_748910_169272/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionsVisible, captionHelper);
                }
            }

            // Null is returned when resources or any of the three arrays are unavailable.
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clearing the reference after the base class drops the page makes the caption loop in
            // onOptionsItemSelected skip this position.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if(fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base returns the page it already holds for this position or builds one through
            // getItem; the cast assumes every page is a PhotoViewerFragment.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                // Replaces the earlier reference for this position so the map always tracks the
                // most recently instantiated page.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery169272_activity_title);

        if (savedInstanceState != null) {
            // After recreation the saved toggle wins, defaulting to visible if the key is absent;
            // a fresh start uses captionsAvailable.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAvailable;
        }

        // Must run before setAdapter below, since the pager may call getItem immediately and each
        // page receives this helper.
        captionHelper = CaptionHelper.getInstance(this);

        // Receive notification whenever the user sets a new wallpaper
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver stays active for the whole
        // activity lifetime, not only while it is visible.
        registerReceiver(wallpaperReceiver, intentFilter);



        // Initialize the adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 the margin is 32
        // px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // This activity is the listener, so scroll and selection callbacks keep each page's
        // caption state in sync.
        viewPager.setOnPageChangeListener(this);

        int index = -1;

        if(useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
        }

        // -1 means no index was supplied; setCurrentItem with false jumps straight to the page
        // without a scroll animation.
        if (index != -1)
        {
            viewPager.setCurrentItem(index, false);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same banner load is repeated in onDelayedAdLoad, so the ad slot is filled whichever
        // path the base class triggers.
        AdBanner.loadAd(this, layout, AdPlacement.CONTENT);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here balances the registration in onCreate so the receiver does not
        // outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBanner.loadAd(this, layout, AdPlacement.CONTENT);
    }

    /**
     * Builds an ACTION_SEND intent typed image/jpeg whose EXTRA_STREAM is a content URI under the
     * app's FileAssetProvider authority followed by the asset path, and wraps it in a chooser. It
     * returns null when sharing is disabled or getPhotoPath gives the empty path for an
     * out-of-range index.
     */
    private Intent createShareIntent(int index)
    {
        Intent sendIntent = null;

        if (shareEnabled)
        {
            if (shareEnabled)
            {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");

                String photoPath = getPhotoPath(index);
                if(photoPath != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev748910.app842400.provider.FileAssetProvider/" + photoPath));
                } else {
                    sendIntent = null;
                }
            }

            if (sendIntent != null)
            {
                String shareUsing = getString(R.string.share_using);
                return Intent.createChooser(sendIntent, shareUsing);
            }
        }

        return null;
    }

    /**
     * Maps a page index to its asset-relative path. For an index outside 0 to length minus 1, for
     * example index 5 with five files, it returns the empty-string literal that callers test for.
     */
    private String getPhotoPath(int index) {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery169272_photo_files);
        if((index >= 0) && (index < photoFiles.length) && (photoFiles[index] != "")) {
            path = "Gallery169272/gallery_842400_748910_169272/" + photoFiles[index];
        }

        return path;
    }

    private void updateFragment(int position, boolean captionState, boolean animateCaption)
    {
        // The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // Used as a lookup: it returns the page the adapter already holds for the position,
            // creating it only if none exists.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionState, animateCaption);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a swipe both the outgoing and incoming pages are synced without animation, so a
        // freshly created neighbour never shows a stale caption state.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    /**
     * Called in response to the selection of a new page.
     *
     * @param position the position of the new page that has been selected.
     */
    @Override
    public final void onPageSelected(int position) {

        // Resets the pager's cached currentView field before syncing the newly selected page.
        viewPager.currentView = null;

        updateFragment(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Nothing to do here
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Entries inflated from the menu resource are removed at runtime when captions are
        // unavailable or the device cannot set wallpapers.
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            // Share is added in code rather than inflated, and it is forced to show as an action
            // with the share icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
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
        switch (item.getItemId())
        {
            case R.id.share:
            {
                // Always shares the page that is currently displayed.
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                startActivity(shareIntent);

                return true;
            }

            case R.id.captions:
            {
                // Flips the shared flag first; the visible page then animates to the new state and
                // the other live pages switch without animation.
                captionsVisible = !captionsVisible;

                int currentIndex = viewPager.getCurrentItem();
                updateFragment(currentIndex, captionsVisible, true);

                // Show/hide captions on all of the instantiated PhotoViewerFragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    Fragment refFragment = null;
                    // Pages never created or already collected give a null fragment and are
                    // skipped; pages created later take the new state from getItem.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        refFragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) refFragment;

                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                return true;
            }

            case R.id.set_as_wallpaper:
            {
                setAsWallpaper();
                return true;
            }

            default:
            {
                // Any item not handled here, such as home or up, goes to the base activity.
                return super.onOptionsItemSelected(item);

            }

        }
    }

    /**
     * Runs the permission flow for setting the wallpaper. If write-storage is already granted it
     * applies the current page at once. If a rationale is due it shows a dialog whose OK button
     * requests the permission and whose Cancel does nothing. Otherwise it requests the permission
     * directly with code 2, and the result arrives in onRequestPermissionsResult.
     */
    private void setAsWallpaper() {
        wallpaperRequestCode = 2;
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain to the user why the permission is needed
                String explanation = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, so only the positive button
                        // leads to a request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery169272.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, wallpaperRequestCode);
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(explanation)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create()
                        .show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);

                // After this point you wait for callback in
                // onRequestPermissionsResult(int, String[], int[]) override method.
            }
        } else {
            // Permission already granted
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results for other request codes are handed to the base class untouched.
        if(requestCode != 2)
        {   // The result isn't for us
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array, which comes from an interrupted request, or a denial leaves the
        // wallpaper unchanged and is not reported.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(viewPager.getCurrentItem());

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Context entries are told apart by group id, 1 for wallpaper and 3 for share, while all
        // use item id 0.
        if(wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int selectedIndex = viewPager.getCurrentItem();
        // The current page index is checked against -1 before any entry acts on it.
        if(selectedIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if(wallpaperAllowed) {
                        setAsWallpaper();
                    }

                    return true;
                // Group 2 is consumed without any action; onCreateContextMenu never adds an entry
                // in that group.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = createShareIntent(selectedIndex);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }

                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);

    }

    /**
     * Chooses between two strategies. When the SDK is below GINGERBREAD and WallpaperSupport
     * reports no attach-data support, the asset is streamed straight into WallpaperManager.
     * Otherwise the photo is exported to a public file and offered to other apps through an
     * ACTION_ATTACH_DATA chooser. If no activity can handle the chooser, it uses
     * WallpaperSupport's fallback or streams the asset directly.
     */
    private void applyWallpaper(int index) {

        if(wallpaperAllowed) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsAttachData()) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // produces the success toast.
                        wallpaperPending = true;
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        // try-with-resources closes the asset stream even if setStream throws.
                        try (InputStream ins = getResources().getAssets().open(photoPath)) {
                            wallpaperManager.setStream(ins);
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            if(wallpaperAllowed) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    Uri fileUri = buildImageUri(index, wallpaperAllowed);
                    Uri setUri = null;

                    // Get the real file path
                    File imageFile = new File(fileUri.getPath());
                    String absolutePath = imageFile.getAbsolutePath();

                    // Looks up an existing MediaStore row whose DATA column equals the exported
                    // file's absolute path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // An existing row is reused as a content URI ending in its id, for example
                        // .../images/media/42, so repeated exports of the same path do not add
                        // duplicate rows.
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        setUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(imageId));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);

                        // Store the image URI for later
                        setUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both the found and the not-found paths.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (setUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(setUri, "image/*");
                        // The MIME type is also put as a mimeType extra alongside setDataAndType,
                        // for receivers that read it from there.
                        intent.putExtra("mimeType", "image/*");

                        // Grants the chosen app read and write access to the MediaStore URI so it
                        // can open the image.
                        intent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Needed so the chosen activity can start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // No activity handles the chooser; fall back

                            if (WallpaperSupport.hasFallback())
                            {
                                // The fallback replaces the chooser completely; the direct stream
                                // below is not tried.
                                WallpaperSupport.launchFallback(this);
                                return;
                            }
                            else {
                                try
                                {
                                    if (photoPath != "") {
                                        try {
                                            // Same direct-stream path as the old-SDK branch, with
                                            // wallpaperPending raised first so the receiver
                                            // confirms success.
                                            wallpaperPending = true;
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try (InputStream ins = getResources().getAssets().open(photoPath)) {
                                                wallpaperManager.setStream(ins);
                                            }

                                            getActivityTitleForAnalytics();
                                            return;
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                }
                                catch (NullPointerException e2)
                                {
                                    return;
                                }

                            }
                        }
                    }
                }
            }
        }

    }

    private Uri buildImageUri(int index, boolean wallpaper) {

        Uri imageUri = null;

        String photoPath = getPhotoPath(index);
        if (photoPath != "")
        {
            imageUri = Uri.parse(photoPath);
            if (imageUri != null)
            {
                String contentFileName = imageUri.getLastPathSegment();
                String baseName = contentFileName;
                String ext = contentFileName.substring(contentFileName.lastIndexOf("."));
                if(wallpaper) {
                    baseName = "wallpaper";
                    if(contentFileName != null && !"".equals(contentFileName)) {
                        ext = contentFileName.substring(contentFileName.lastIndexOf("."));
                    } else {
                        ext = ".jpg";
                    }
                } else if (contentFileName == null || "".equals(contentFileName)) {
                    baseName = "image";
                    ext = ".jpg";
                }

                File saveDir;
                // From FROYO on, the public Pictures directory API is used; older builds build the
                // same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Kaligrafi Indah");
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kaligrafi Indah");
                }
                if (saveDir.exists() == false)
                {
                    saveDir.mkdirs();
                }

                String filePath = saveDir.getAbsolutePath();
                if (filePath != null)
                {
                    filePath = uniqueFileUri(filePath, baseName, ext);
                }

                File saveFile = null;
                if (filePath != null)
                {
                    imageUri = Uri.parse(filePath);
                    if (imageUri != null)
                    {
                        saveFile = new File(imageUri.getPath());
                    }
                }
                else
                {
                    imageUri = null;
                }

                if (saveFile != null)
                {
                    try {
                        // openFd works only on assets stored uncompressed in the package. On an
                        // IOException a partial copy is removed and the user is told; the returned
                        // URI then names a missing file, which applyWallpaper does not offer.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(afd, saveFile);

                        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
                        // The media-scan broadcast asks the system to index the new file so
                        // gallery and MediaStore queries can see it.
                        sendBroadcast(mediaScanIntent.setData( imageUri ));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        saveFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }


            }
        }

        return imageUri;
    }

    private static String uniqueFileUri(String folder, String baseName, String extension) {

        String finalName = baseName + extension;
        File checkFile = new File(folder, finalName);
        int i = 0;

        while (checkFile.exists()) {
            i++;
            finalName = baseName + i + extension;

            checkFile = new File(folder, finalName);
        }

        return "file://" + folder + File.separator + finalName;

    }

    // Copies AssetFileDescriptor to File
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // Copies in 8 KB chunks through buffered streams.
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int nRead;

            // read returns -1 at end of stream, and only nRead bytes are written, so a short final
            // chunk is not padded with leftover buffer data.
            while ((nRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, nRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging, so buildImageUri can delete the partial file and tell the
            // user.
            throw e;
        } finally {
            // The input stream is closed before the output stream; closing the buffered output
            // flushes its last bytes, and a failure there is rethrown as well.
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The "CaptionState" key must match the one read in onCreate and
            // onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the saved toggle is applied a second time before the base class
        // restores the view state.
        if(savedInstanceState != null)
        {
            // Restore UI state from the savedInstanceState.
            // This bundle has also been passed to onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These lifecycle overrides only delegate to the base activity and add no behaviour of their
     * own.
     */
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
