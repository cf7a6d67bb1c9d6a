/*
 * Serves files bundled in the app's assets through content URIs. The URI path, with its leading
 * slash dropped, is used as the asset path. query reports one row with a display name, a size when
 * one is known, a fixed image/jpeg type and a data column. openAssetFile and openTypedAssetFile
 * open that same asset as a descriptor. The write operations do nothing.
 */
package com.mivorio.dev748910.app842400;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

	private AssetManager assetManager;

	@Override
	public boolean onCreate() {
		// The asset manager is set here, so every later call depends on onCreate having run first.
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The size stays 0 when openFd fails, for example for a missing asset or one stored
		// compressed, and the size column is then left out of the cursor.
		long fileSize = 0;
		// Drops the leading slash, so "/Gallery169271/x/a.jpg" becomes the asset path
		// "Gallery169271/x/a.jpg".
		final String filePath = uri.getPath().substring(1);
		if (filePath != null) {
			try {
				AssetFileDescriptor fileDesc = assetManager.openFd(filePath);
				if (fileDesc != null) {
					fileSize = fileDesc.getLength();
					try {
						// The descriptor is opened only to read its length, so it is closed
						// straight away.
						fileDesc.close();
					} catch (IOException ignore) {
					}
				}
			} catch (IOException ignore) {
			}
		}
		String[] cols;
		if (fileSize == 0L) {
			cols = new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA};
		} else {
			cols = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA};
		}
		MatrixCursor m = new MatrixCursor(cols);
		if (fileSize == 0) {
			// The last path segment, for example "a.jpg", fills both the display name and the data
			// column.
			m.addRow(new Object[] {
					uri.getLastPathSegment(),
					"image/jpeg",
					uri.getLastPathSegment()
			});
		} else {
			m.addRow(new Object[] {
					uri.getLastPathSegment(),
					fileSize,
					"image/jpeg",
					uri.getLastPathSegment()
			});
		}
		return m;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// Reads go through openAssetFile, which is overridden below.
		return null;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			final String filePath = uri.getPath().substring(1);
			if (filePath != null) {
				return assetManager.openFd(filePath);
			}
		} catch (IOException e) {
		}
		// Reached when openFd throws, for example when no asset has that path.
		throw new FileNotFoundException(buildErrorMessage(uri));
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		try {
			final String filePath = uri.getPath().substring(1);
			if (filePath != null) {
				return assetManager.openFd(filePath);
			}
		} catch (IOException e) {
		}
		throw new FileNotFoundException(buildErrorMessage(uri));
	}

	private static String buildErrorMessage(Uri uri) {
		// The method is static, so it takes its context from the application rather than from the
		// provider.
		return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
	}

}
