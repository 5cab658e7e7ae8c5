/*
 * Hands out file descriptors for the absolute path carried in a content URI. openFile is the one
 * member that does any work. The other members fill out the provider contract and return null,
 * zero or true.
 */
package sg.eldaza.mobile.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves content://sg.eldaza.mobile.activity/&lt;absolute path&gt;, the URI ArchiveActivity attaches
 * to its e-mail: opens the file the path names, read-only.
 */
public class FileContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Returning true reports that the provider loaded, since it has nothing to set up.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode argument is ignored and the file is always opened read-only. When nothing
		// exists at the path, open throws FileNotFoundException.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
