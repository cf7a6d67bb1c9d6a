/*
 * Helpers shared by the Robolectric tests: resetting Glide's singleton, polling until Glide has
 * set an image, finding the pager page on screen, and reading a stream to bytes.
 */
package com.mivorio.dev748910.app842400;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/** What the tests share: Glide's reset, waiting for its loads, the page on screen, stream bytes. */
final class TestSupport {

	private TestSupport() {
	}

	/** Glide keeps a singleton bound to the first test's Application. */
	static void resetGlide() throws Exception {
		// tearDown is not public, so it is reached by reflection and invoked with a null target
		// because it is static.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
	}

	/** Glide decodes on a background thread and hands the result to the main looper. */
	static boolean waitForImage(ImageView image) throws InterruptedException {
		// This polls up to 200 × 20 ms, about 4 s, idling the main looper each time so the posted
		// result is applied. It returns false on timeout.
		for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return image.getDrawable() != null;
	}

	/** The page view that the pager shows: the one scrolled to. */
	static View shownPage(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page whose left edge equals the pager's scroll offset is the one on screen; for
			// example, after a scroll to 1080 it is the page at left 1080. Mid-scroll, no page
			// matches and the result is null.
			if (page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		return null;
	}

	static byte[] read(InputStream in) throws IOException {
		// try-with-resources closes the caller's stream even when a read fails.
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Chunks are copied until read returns -1 at the end of the stream.
			for (int n; (n = stream.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
