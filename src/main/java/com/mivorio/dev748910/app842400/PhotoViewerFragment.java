/*
 * Makes one pager page. newInstance packs the asset path, title, caption and caption visibility
 * into the arguments Bundle. onCreateView loads the asset with Glide, fills in the texts and
 * applies the stored visibility without animation. setCaptionVisible writes the new visibility
 * back into the arguments so a recreated view shows it, and fades the live caption when there is
 * one.
 */
package com.mivorio.dev748910.app842400;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One gallery page: a bundled photo with its title and caption. The photo's long press opens the
 * gallery's context menu.
 */
public class PhotoViewerFragment extends Fragment {

	/**
	 * These keys name values in the arguments Bundle, which the fragment manager keeps across
	 * recreation, unlike plain fields.
	 */
	private static final String ARG_ASSET_PATH = "asset_path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTION_VISIBLE = "caption_visible";

	private CaptionHelper captionHelper;
	private View captionView;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
			boolean captionVisible, CaptionHelper captionHelper) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ASSET_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
		fragment.setArguments(args);
		// This is a plain field, lost when the system rebuilds the fragment from its arguments;
		// onCreateView then fetches the singleton again.
		fragment.captionHelper = captionHelper;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (captionHelper == null) {
			// A page restored by the pager after the activity was recreated.
			captionHelper = CaptionHelper.getInstance(getActivity());
		}
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);

		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		Glide.with(this).load("file:///android_asset/" + args.getString(ARG_ASSET_PATH)).into(photo);
		// A long press builds the menu through Fragment's default onCreateContextMenu, which
		// passes it on to the activity.
		registerForContextMenu(photo);

		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
		TextView caption = (TextView) view.findViewById(R.id.photo_caption);
		caption.setText(args.getString(ARG_CAPTION));
		captionView = caption;
		// Animation is off here so a page coming into view never fades.
		captionHelper.setCaptionVisible(captionView, args.getBoolean(ARG_CAPTION_VISIBLE), false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the field means a later setCaptionVisible only updates the arguments and never
		// touches a detached view.
		captionView = null;
	}

	public void setCaptionVisible(boolean visible, boolean animate) {
		// getArguments() is non-null only for fragments made by newInstance. The flag is stored
		// even with no view, so the next onCreateView uses it.
		getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
		if (captionView != null) {
			captionHelper.setCaptionVisible(captionView, visible, animate);
		}
	}
}
