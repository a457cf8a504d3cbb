package com.elrovan.livepusher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Local document lookup and file path helpers.
 */
public class FileUtil {

    private static final String[] DOC_COLUMNS = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE
    };

    /**
     * The pdf, ppt and pptx documents on external storage, newest first, with the columns DATA,
     * DISPLAY_NAME, DATE_MODIFIED (seconds) and SIZE. Never null: an empty cursor when the query
     * gives none.
     */
    public static Cursor querySearchDocData(Context context) {
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (?,?,?) OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE ?";
        String[] args = {
                "application/pdf",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "%.pdf", "%.ppt", "%.pptx"
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                DOC_COLUMNS, selection, args, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        return cursor != null ? cursor : new MatrixCursor(DOC_COLUMNS);
    }

    /**
     * A byte count as megabytes with two decimals, e.g. "1.50MB".
     */
    public static String byteToMB(long bytes) {
        return String.format(Locale.getDefault(), "%.2fMB", bytes / 1024f / 1024f);
    }

    /**
     * The file path of a file:// uri, or the DATA column of a content:// uri; null if none is
     * known.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return JxdUtils.getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Like getRealFilePath, but also resolves document uris (e.g. from the system file picker).
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        return JxdUtils.getPath(context, uri);
    }
}
