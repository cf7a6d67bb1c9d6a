/*
 * Gives the app's screens a fixed creation order: a detail screen's style goes onto the theme,
 * then AppCompat's onCreate runs, then the subclass's own setContentView(), then the optional
 * toolbar becomes the action bar. Subclasses change behaviour only through the overridable hooks.
 * An up press finds the parent through ActivityHelper.findParentClass, restarts it with CLEAR_TOP
 * and finishes this screen.
 */
package com.mivorio.dev748910.app842400;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens. Each screen sets its own layout; one with a toolbar gets it as its
 * action bar, and one whose parent screen can be loaded shows the up arrow that leads there.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Each subclass implements this no-argument hook and calls setContentView with its layout
	 * there.
	 */
	protected abstract void setContentView();

	protected boolean isToolbarEnabled() {
		return false;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * The style a detail screen applies over its theme before its content is set.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	protected boolean isParentReachable() {
		return false;
	}

	/**
	 * The class names of the parent screen, tried in order.
	 */
	public String[] getParentClassNamesArray() {
		// With the default empty array, an up press finds no parent and goes to AppCompat's own
		// handling.
		return new String[0];
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected String getActivityTypeForAnalytics() {
		return null;
	}

	protected String getActivityTitleForAnalytics() {
		return null;
	}

	/**
	 * Called by the ad service when an ad is due after the screen has been created.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The style is applied before super.onCreate and before any view is inflated, so inflated
		// views pick up its attributes.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			// When isToolbarEnabled is true, the layout must contain a Toolbar with id toolbar,
			// because the next line uses getSupportActionBar() without a null check.
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			// The arrow follows the separate isParentReachable hook, while a tap navigates only if
			// a name in getParentClassNamesArray loads.
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(int titleResId) {
		// Screens that leave the toolbar off may have no support action bar, and then the title is
		// not set.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(titleResId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Class<?> parent = ActivityHelper.findParentClass(this);
			if (parent != null) {
				// CLEAR_TOP brings an existing parent instance forward and drops the activities
				// above it. finish() removes this screen even when the parent was not in the task.
				startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				return true;
			}
		}
		// Other items, and home presses with no loadable parent, go to AppCompat's handling.
		return super.onOptionsItemSelected(item);
	}

	public static class ActivityHelper {

		/**
		 * True when a class that the activity's getParentClassNamesArray() names can be loaded.
		 * The style names the caller's look; it doesn't change the answer.
		 */
		public boolean isParentReachable(MivorioActivity activity, String style) {
			// The result is the same as findParentClass, so the arrow and the navigation agree.
			return findParentClass(activity) != null;
		}

		static Class<?> findParentClass(MivorioActivity activity) {
			// The first name that loads wins. For example, {"x.Missing",
			// "com.mivorio.dev748910.app842400.MainActivity"} gives MainActivity, and an empty
			// array gives null.
			for (String className : activity.getParentClassNamesArray()) {
				try {
					return Class.forName(className);
				} catch (ClassNotFoundException e) {
					// Try the next name.
				}
			}
			return null;
		}
	}
}
