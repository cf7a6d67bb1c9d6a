/*
 * Builds the launcher list from the gallery title strings, and on a tap starts the gallery
 * activity at the same index. The toolbar comes from MivorioActivity, with no up arrow, because
 * isParentReachable keeps its default of false.
 */
package com.mivorio.dev748910.app842400;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: one row per gallery, and a tap opens that gallery.
 */
public class MainActivity extends MivorioActivity {

	/**
	 * GALLERIES and GALLERY_TITLES are parallel arrays, so entry i of one belongs to entry i of
	 * the other. They must change together, because rows are built from the titles and a tapped
	 * row's position indexes the classes.
	 */
	private static final Class<?>[] GALLERIES = {
			Gallery169271.class, Gallery169272.class, Gallery169273.class, Gallery169274.class
	};
	private static final int[] GALLERY_TITLES = {
			R.string.Gallery169271_activity_title, R.string.Gallery169272_activity_title,
			R.string.Gallery169273_activity_title, R.string.Gallery169274_activity_title
	};

	@Override
	protected boolean isToolbarEnabled() {
		// Turning this on makes the base onCreate look up R.id.toolbar in R.layout.main and
		// install it as the action bar.
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This comes after super.onCreate, which installs the toolbar; without it, setToolbarTitle
		// would find no action bar and do nothing.
		setToolbarTitle(R.string.app_name);

		String[] titles = new String[GALLERY_TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(GALLERY_TITLES[i]);
		}
		ListView list = (ListView) findViewById(R.id.gallery_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes GALLERIES directly, since the adapter keeps the titles
				// in array order.
				startActivity(new Intent(MainActivity.this, GALLERIES[position]));
			}
		});
	}
}
