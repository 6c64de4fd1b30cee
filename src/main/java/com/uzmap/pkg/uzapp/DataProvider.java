/*
 * A ContentProvider that maps each content uri straight to a file: getUriForFile puts the file's
 * absolute path in the uri, and query, getType and openFile turn the path back into a File with
 * toFile. setIntentDataAndType puts such a uri on an intent along with the grant flags. No table
 * is kept, so onCreate does no work, and insert, delete and update always throw.
 */
package com.uzmap.pkg.uzapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares the app's files with other apps through content:// uris (authority: package name +
 * ".dataprovider"); a uri's path is the file's absolute path.
 */
public class DataProvider extends ContentProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".dataprovider";
    }

    public static Uri getUriForFile(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(getAuthority(context))
                .path(file.getAbsolutePath()).build();
    }

    /**
     * Sets the file's content uri and the type on the intent and lets the receiver read it, and
     * write it when writable.
     */
    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writable) {
        intent.setDataAndType(getUriForFile(context, file), type);
        // The read grant is always added, so the receiving app can open the uri without a
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writable) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    private static File toFile(Uri uri) {
        // The inverse of getUriForFile: the uri's path is taken as the absolute file path.
        return new File(uri.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = toFile(uri);
        // One row with display name and size, whatever the projection, selection or sort order; a
        // missing file gives size 0 through File.length.
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, 1);
        cursor.addRow(new Object[] { file.getName(), file.length() });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = toFile(uri).getName();
        int dot = name.lastIndexOf('.');
        // Example: "Report.PDF" gives "pdf" and so application/pdf; "README" has no dot and an
        // unknown extension gives no type, so both fall back to application/octet-stream.
        String type = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()) : null;
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns the mode string, such as "r" or "rw", into open flags; a file that
        // cannot be opened throws FileNotFoundException.
        return ParcelFileDescriptor.open(toFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes and deletes must come through openFile, since the table operations all throw.
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
