/*
 * Checks the provider serving bundled assets under its content authority. A query gives the last
 * path segment as DISPLAY_NAME and the asset's file-descriptor length as SIZE. A missing asset
 * keeps its name but has no SIZE column, and opening it throws FileNotFoundException with the
 * app's unable_to_open_file text.
 */
package com.mivorio.dev748910.app842400;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

	/**
	 * The trailing slash lets an asset path be appended directly to form the content URI.
	 */
	private static final String AUTHORITY = "content://com.mivorio.dev748910.app842400.provider.FileAssetProvider/";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	@Test
	public void queryGivesTheNameAndSizeOfTheAsset() throws Exception {
		String asset = "Gallery169272/gallery_842400_748910_169272/photo_3.jpg";
		try (Cursor cursor = resolver.query(Uri.parse(AUTHORITY + asset), null, null, null, null)) {
			cursor.moveToFirst();
			assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
			// openFd works only on assets stored uncompressed, which holds for .jpg files by
			// default.
			assertEquals(app.getAssets().openFd(asset).getLength(), cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void aMissingAssetHasNoSizeAndCannotBeOpened() {
		Uri missing = Uri.parse(AUTHORITY + "Gallery169272/gallery_842400_748910_169272/none.jpg");
		try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
			cursor.moveToFirst();
			assertEquals("none.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
			// getColumnIndex returns -1 for an absent column, where getColumnIndexOrThrow would
			// throw.
			assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
		}
		try {
			resolver.openInputStream(missing);
			fail("opened a missing asset");
		} catch (FileNotFoundException e) {
			// The expected message formats the Uri itself into the resource string.
			assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
		}
	}
}
