/*
 * Runs every test once per gallery activity, each under Robolectric and driven from outside. The
 * tests cover paging with Glide, caption visibility across recreation and saved state, sharing
 * from both menus, and setting a wallpaper through a copied file and the set-as chooser. They also
 * cover the storage permission flow, the direct fallback, and hiding the wallpaper entries when
 * the device takes none. Resource names are derived from the gallery name, so every gallery's
 * arrays and strings must follow that pattern.
 */
package com.mivorio.dev748910.app842400;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each gallery is its own code, so every job runs through all four. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The {0} pattern labels each run with its gallery name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> galleries() {
		return Arrays.asList(new Object[][] {{"Gallery169271"}, {"Gallery169272"}, {"Gallery169273"}, {"Gallery169274"}});
	}

	private final String name;
	private final Class<? extends Activity> gallery;
	private final Application app = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	public GalleryTest(String name) throws ClassNotFoundException {
		this.name = name;
		// The class is loaded by name, so a misspelled parameter fails in the constructor, before
		// any test runs.
		this.gallery = (Class<? extends Activity>) Class.forName("com.mivorio.dev748910.app842400." + name);
	}

	@After
	public void tearDown() throws Exception {
		// Resetting after each test unbinds Glide from the Application Robolectric discards.
		TestSupport.resetGlide();
	}

	private String[] array(String suffix) {
		// For Gallery169272 and "_photo_files" this looks up array Gallery169272_photo_files. A
		// missing name gives id 0, and getStringArray then throws Resources.NotFoundException.
		return app.getResources().getStringArray(app.getResources().getIdentifier(name + suffix, "array", app.getPackageName()));
	}

	private String assetPath(int index) {
		// substring(7) drops the seven letters of "Gallery", so Gallery169272 gives
		// Gallery169272/gallery_842400_748910_169272/ followed by element index of its photo_files
		// array.
		return name + "/gallery_842400_748910_" + name.substring(7) + "/" + array("_photo_files")[index];
	}

	private ActivityController<? extends Activity> start(Bundle savedState) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(gallery);
		if (savedState == null) {
			controller.setup();
		} else {
			// A saved Bundle goes to onCreate as if the activity were restored.
			controller.setup(savedState);
		}
		// Idling runs the main-looper tasks the pager posts, so pages exist when this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static View shownPage(Activity activity) {
		return TestSupport.shownPage((ViewPager) activity.findViewById(R.id.pager));
	}

	private static Menu optionsMenu(Activity activity) {
		// The items live on the toolbar's menu, and findItem returns null for one the gallery
		// removed or never added.
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	/** The item of that group in the context menu of the shown photo, or null. */
	private static MenuItem contextMenuItem(Activity activity, int group) {
		// createContextMenu calls the listener registered on the photo to fill this menu. Items
		// are picked by group: 1 is wallpaper and 3 is share in these tests.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		shownPage(activity).findViewById(R.id.photo).createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	private static void selectFromContextMenu(Activity activity, int group) {
		MenuItem item = contextMenuItem(activity, group);
		assertNotNull("no context menu item in group " + group, item);
		// The activity must report that it handled the item.
		assertTrue(activity.onContextItemSelected(item));
	}

	private Intent chosen(Activity activity, String action) {
		// getNextStartedActivity removes the oldest recorded intent, so each call consumes one
		// start. The real target is wrapped in the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, target.getAction());
		return target;
	}

	private byte[] asset(int index) throws Exception {
		// These raw asset bytes are the reference for what the provider and the copied files must
		// contain.
		return TestSupport.read(app.getAssets().open(assetPath(index)));
	}

	@Test
	public void browsesThePhotosWithTitleAndGlideImage() throws Exception {
		Activity activity = start(null).get();
		assertEquals(app.getString(app.getResources().getIdentifier(name + "_activity_title", "string", app.getPackageName())),
				((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		String[] titles = array("_photo_titles");
		// Every gallery has exactly three photos and three captions.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, array("_photo_captions").length);

		for (int page = 0; page < 2; page++) {
			// Passing false jumps to the page without scrolling, so idling afterwards finishes the
			// switch.
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			View shown = shownPage(activity);
			assertEquals(titles[page], ((TextView) shown.findViewById(R.id.photo_title)).getText().toString());
			ImageView photo = (ImageView) shown.findViewById(R.id.photo);
			// This waits at most 200 × 20 ms, about 4 s, for Glide to deliver.
			assertTrue("Glide loaded page " + page, TestSupport.waitForImage(photo));
			// GlideConfiguration, registered in the manifest, asks for ARGB_8888 over Glide's RGB_565.
			assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable().getCurrent()).getBitmap().getConfig());
		}
	}

	@Test
	public void captionsStartHiddenAndFollowTheSavedState() {
		ActivityController<? extends Activity> controller = start(null);
		// No captions item is offered in the options menu.
		assertNull(optionsMenu(controller.get()).findItem(R.id.captions));
		assertEquals(View.GONE, shownPage(controller.get()).findViewById(R.id.photo_caption).getVisibility());

		// Recreated, the screen gets the saved hidden state back (a missing key would mean shown).
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, shownPage(controller.get()).findViewById(R.id.photo_caption).getVisibility());

		Bundle shownState = new Bundle();
		// The gallery reads the key "CaptionState", and true restores captions as shown on the
		// first page.
		shownState.putBoolean("CaptionState", true);
		Activity restored = start(shownState).get();
		TextView caption = (TextView) shownPage(restored).findViewById(R.id.photo_caption);
		assertEquals(View.VISIBLE, caption.getVisibility());
		assertEquals(array("_photo_captions")[0], caption.getText().toString());
	}

	@Test
	public void sharesTheCurrentPhotoFromMenuAndContextMenu() throws Exception {
		Activity activity = start(null).get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();

		// performIdentifierAction returns true when the click was handled.
		assertTrue(optionsMenu(activity).performIdentifierAction(R.id.share, 0));
		Intent send = chosen(activity, Intent.ACTION_SEND);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared URI is the provider authority followed by the same asset path assetPath
		// builds.
		assertEquals("content://com.mivorio.dev748910.app842400.provider.FileAssetProvider/" + assetPath(1), uri.toString());
		// Another app reads the photo through the provider.
		assertArrayEquals(asset(1), TestSupport.read(app.getContentResolver().openInputStream(uri)));

		// Group 3 in the context menu must share the same URI as the options item.
		selectFromContextMenu(activity, 3);
		assertEquals(uri, chosen(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setsWallpaperThroughACopyAndTheSetAsChooser() throws Exception {
		// The permission is granted up front so the flow skips the rationale and the request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity activity = start(null).get();
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Kaligrafi Indah");

		assertTrue(optionsMenu(activity).performIdentifierAction(R.id.set_as_wallpaper, 0));
		// The first copy of page 0 is named wallpaper.jpg in that Pictures subfolder.
		assertArrayEquals(asset(0), TestSupport.read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
		Intent attach = chosen(activity, Intent.ACTION_ATTACH_DATA);
		// With no media-store row set up, only the Images prefix of the data URI is checked.
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

		// The second copy is found in the media store, as the media scanner would have indexed it.
		RoboCursor row = new RoboCursor();
		// This cursor, with one _ID of 7, answers queries on EXTERNAL_CONTENT_URI.
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
		row.setResults(new Object[][] {{7}});
		shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		selectFromContextMenu(activity, 1);
		// The second copy is numbered wallpaper1.jpg rather than overwriting the first.
		assertArrayEquals(asset(0), TestSupport.read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
		// The media-store lookup selects by the copied file's path.
		assertEquals(new File(folder, "wallpaper1.jpg").getPath(), row.selectionArgs[0]);
		// The found _ID, 7, is appended to EXTERNAL_CONTENT_URI to form the chooser's data.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", chosen(activity, Intent.ACTION_ATTACH_DATA).getData().toString());
	}

	@Test
	public void asksForStoragePermissionFirst() throws Exception {
		// With the rationale flag on, the gallery must explain itself before it asks.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		Activity activity = start(null).get();
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		optionsMenu(activity).performIdentifierAction(R.id.set_as_wallpaper, 0);
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		// Nothing is requested until the dialog's positive button is pressed.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The request uses code 2, and Robolectric records it as an ACTION_REQUEST_PERMISSIONS
		// start.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

		// A denial starts nothing.
		activity.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(app).grantPermissions(storage);
		// The grant is recorded with the app as well, and the callback with code 2 then goes on to
		// the set-as chooser.
		activity.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_GRANTED});
		chosen(activity, Intent.ACTION_ATTACH_DATA);
	}

	@Test
	public void setsWallpaperDirectlyWhenNothingTakesTheChooser() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With activity checks on, a start that no activity resolves throws, so the chooser finds
		// no taker and the gallery sets the wallpaper itself.
		shadowOf(app).checkActivities(true);
		Activity activity = start(null).get();

		optionsMenu(activity).performIdentifierAction(R.id.set_as_wallpaper, 0);
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		// No toast yet, because success is announced only on a WALLPAPER_CHANGED broadcast.
		assertNull(ShadowToast.getLatestToast());

		// Two broadcasts are sent, yet the count asserted below is one, so only one toast may
		// follow a set.
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void offersNoWallpaperWhereTheDeviceTakesNone() {
		// When the device reports no wallpaper support, both wallpaper entries must go while share
		// stays.
		shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
		Activity activity = start(null).get();
		assertNull(optionsMenu(activity).findItem(R.id.set_as_wallpaper));
		assertNotNull(optionsMenu(activity).findItem(R.id.share));
		assertNull(contextMenuItem(activity, 1));
	}
}
