/*
 * Converts a document Uri into a filesystem path string by checking its provider authority.
 * getPath either builds the path directly for primary external storage or rebuilds a content Uri
 * and passes it to queryDataColumn, which reads the "_data" column of the first row. An unmatched
 * authority, unknown media type or empty result yields null.
 */
package app.device.compat;

public class DocumentPathResolver {
    public static java.lang.String queryDataColumn(android.content.Context context, android.net.Uri uri, java.lang.String selection, java.lang.String[] selectionArgs) {
        java.lang.String[] projection = {"_data"};
        android.database.Cursor cursor = null;
        try {
            // Null when the query gives no cursor or no rows; the finally block closes the cursor
            // even if getColumnIndexOrThrow throws.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isDownloadsDocument(android.net.Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(android.net.Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(android.net.Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public java.lang.String getPath(android.app.Activity activity, android.net.Uri uri) {
        if (!android.provider.DocumentsContract.isDocumentUri(activity, uri)) {
            return null;
        }
        if (isExternalStorageDocument(uri)) {
            // An id such as primary:Download/a.txt splits into volume and relative path; only the
            // primary volume resolves, to the external storage directory plus Download/a.txt.
            java.lang.String[] idParts = android.provider.DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(idParts[0])) {
                return com.aldador.aldadorLib.LangUtil.format("%s/%s", android.os.Environment.getExternalStorageDirectory(), idParts[1]);
            }
            return null;
        }
        if (isDownloadsDocument(uri)) {
            // The downloads document id must be numeric; it is appended as a row id, and a
            // non-numeric id throws NumberFormatException.
            return queryDataColumn(activity, android.content.ContentUris.withAppendedId(android.net.Uri.parse("content://downloads/public_downloads"), java.lang.Long.parseLong(android.provider.DocumentsContract.getDocumentId(uri))), null, null);
        }
        if (isMediaDocument(uri)) {
            java.lang.String[] mediaIdParts = android.provider.DocumentsContract.getDocumentId(uri).split(":");
            java.lang.String type = mediaIdParts[0];
            // The prefix before the colon picks the MediaStore table, and the part after it is
            // matched as _id.
            android.net.Uri contentUri = "image".equals(type) ? android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI : "video".equals(type) ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
            if (contentUri == null) {
                return null;
            }
            return queryDataColumn(activity, contentUri, "_id=?", new java.lang.String[]{mediaIdParts[1]});
        }
        return null;
    }

    public java.io.File[] getExternalFilesDirs(android.content.Context context, java.lang.String type) {
        return context.getExternalFilesDirs(type);
    }
}
