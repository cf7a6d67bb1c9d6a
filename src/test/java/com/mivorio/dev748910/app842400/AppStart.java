/*
 * Runs the launcher activity under Robolectric with native graphics, as a tool rather than a
 * check. It finds the activity from the manifest's launch intent and drives it through setup. It
 * then prints every shown, non-empty TextView by walking the decor tree depth first, draws the
 * decor into an ARGB_8888 bitmap and writes that bitmap as a PNG.
 */
package com.mivorio.dev748910.app842400;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host, the way a launcher does: prints the texts on the first
 * screen and saves it as target/launcher.png. Not part of the test run; the README says how to
 * start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The screen comes from the manifest, so whatever activity a launcher would open is the
		// one started.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("the manifest declares no launcher activity", launch);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start, resume and makes the window visible, so the decor has been
		// laid out with a real size.
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

		View decor = activity.getWindow().getDecorView();
		System.out.println("Started " + screen.getSimpleName() + "; the screen shows:");
		printTexts(decor);

		// A decor with zero width or height would make createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and FileOutputStream throws
		// FileNotFoundException if target does not exist.
		File png = new File("target/launcher.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved the screen as " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// isShown() checks that every ancestor is visible too, so hidden branches print nothing.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
