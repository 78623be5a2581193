/*
 * Turns a picked image's Uri into a file path. A file: URI gives its path directly, a content: URI
 * is queried for the MediaStore DATA column, and anything else, including null, yields null.
 */
package me.pritenia.jichusell.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The URI helper: the file path of a picked image.
 */
public class URIUtil {

	/** Path of a file: or content: (MediaStore DATA column) URI, null otherwise. */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			// A null cursor or an empty one both fall through to the final null; finally closes
			// the cursor even when a path is returned early.
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}
