/*
 * Keeps one process-wide helper that reads the platform's short animation time once and uses it to
 * show or hide whatever caption view it is handed, either at once or by fading its alpha. The
 * helper holds no view of its own, so any number of pages can share it.
 */
package com.mivorio.dev748910.app842400;

import android.content.Context;
import android.view.View;

/**
 * Shows and hides photo captions, one instance for the app.
 */
public final class CaptionHelper {

	private static CaptionHelper instance;

	private final long fadeDuration;

	private CaptionHelper(Context context) {
		fadeDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public static synchronized CaptionHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the singleton never
			// holds on to an activity.
			instance = new CaptionHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Shows or hides the caption view, fading it in or out when animate is true.
	 */
	public void setCaptionVisible(final View caption, final boolean visible, boolean animate) {
		// Cancelling first matters: a hide's end action runs only when its fade finishes, so a
		// later show stops an earlier hide from setting the view to GONE after it appears.
		caption.animate().cancel();
		if (!animate) {
			// Alpha is reset because a cancelled fade can leave the view part-transparent.
			caption.setAlpha(1f);
			caption.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else if (visible) {
			caption.setAlpha(0f);
			caption.setVisibility(View.VISIBLE);
			caption.animate().alpha(1f).setDuration(fadeDuration);
		} else {
			// The view stays VISIBLE while it fades out; the end action then removes it and
			// restores alpha 1, so a later show without animation is fully opaque.
			caption.animate().alpha(0f).setDuration(fadeDuration).withEndAction(new Runnable() {
				@Override
				public void run() {
					caption.setVisibility(View.GONE);
					caption.setAlpha(1f);
				}
			});
		}
	}
}
