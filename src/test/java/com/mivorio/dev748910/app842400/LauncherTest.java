/*
 * Starts the manifest's launcher activity and, for each list row, checks its title and that a
 * click starts the matching gallery. It also checks that the gallery, built from that intent,
 * shows an up arrow whose press starts the launcher again. The titles and class order here must
 * match MainActivity's arrays.
 */
package com.mivorio.dev748910.app842400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@After
	public void tearDown() throws Exception {
		// Glide is reset because each gallery opened here loads images.
		TestSupport.resetGlide();
	}

	@Test
	public void launcherListsTheGalleriesAndEachLeadsBackUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

		ListView list = (ListView) main.findViewById(R.id.gallery_list);
		// These are the title strings Robolectric resolves for its default configuration.
		String[] titles = {"Circles", "Squares", "Triangles", "Diamonds"};
		Class<?>[] galleries = {Gallery169271.class, Gallery169272.class, Gallery169273.class, Gallery169274.class};
		assertEquals(titles.length, list.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], list.getItemAtPosition(i));
			// performItemClick invokes the list's OnItemClickListener with position i.
			shadowOf(list).performItemClick(i);
			// This takes the intent the click just recorded.
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(galleries[i].getName(), opened.getComponent().getClassName());

			@SuppressWarnings("unchecked")
			Activity gallery = Robolectric.buildActivity((Class<? extends Activity>) galleries[i], opened).setup().get();
			// A navigation icon appears only when the gallery enables home-as-up on its action
			// bar.
			assertNotNull("up arrow", ((Toolbar) gallery.findViewById(R.id.toolbar)).getNavigationIcon());
			// The home press must lead to a start of the launcher class, read from the gallery's
			// next started intent.
			shadowOf(gallery).clickMenuItem(android.R.id.home);
			assertEquals(launcher.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
