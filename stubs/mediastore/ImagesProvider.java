/*
 * Stand-in for the phone's media store, for hosting the wallpaper under Robolectric: registered
 * for the authority "media", it answers an images query with the _data path of each JPEG and PNG
 * file found on disk under its folder, subfolders included.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

public class ImagesProvider extends ContentProvider {
	private final File root;

	public ImagesProvider(File root) {
		this.root = root;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// This stub ignores the projection, selection and sort order and always returns the one
		// _data column in listing order, whereas the media store honours those arguments.
		MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
		addImages(root, cursor);
		return cursor;
	}

	private static void addImages(File folder, MatrixCursor cursor) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				addImages(file, cursor);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				cursor.addRow(new Object[] {file.getAbsolutePath()});
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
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
}
