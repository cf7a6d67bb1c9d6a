package com.mivorio.dev748910.app842400;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev748910.app842400.ads.AdPlacement;

/**
 * STAND-IN for the ad network's banner. No ad service runs here, so no ad is requested and the
 * slot is left empty.
 */
public final class AdBanner {

	private AdBanner() {
	}

	public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
		adLayout.removeAllViews();
	}
}
