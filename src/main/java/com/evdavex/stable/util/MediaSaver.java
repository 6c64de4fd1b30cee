/*
 * Moves media and contact data between the app and system content providers. saveToMediaStore()
 * picks the video or image collection from the media type, and the external or internal volume
 * from the storage state. It fills ContentValues through imageValues() or videoValues(), inserts a
 * row, copies the file into it and then sets IS_PENDING to 0. If the copy fails, it deletes the
 * row. readContact() reads a name and number from a picked contact URI, querying phones by contact
 * id when the number column is missing. getFilePath() reads the DATA column of the newest row for
 * a URI.
 */
package com.evdavex.stable.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.util2.FileUtil;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class MediaSaver {

    /**
     * Any mime type not containing "image", or a null one, becomes "image/jpeg".
     */
    private static ContentValues imageValues(Context context, String path, String mimeType) {
        if (mimeType == null || !mimeType.contains("image")) {
            mimeType = "image/jpeg";
        }
        long time = System.currentTimeMillis();
        String udisplayName = FileUtil.resolveFileName(path, null, mimeType);
        // The entry is placed under the app's storage root, in a "Camera" subfolder, relative to
        // the collection.
        String relativePath = DeviceStorage.storageRoot + File.separator + "Camera";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, udisplayName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // IS_PENDING 1 keeps the row pending until saveToMediaStore finishes copying and resets it
        // to 0.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        // All three timestamps share one millisecond value, so taken, added and modified match.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time);
        values.put(MediaStore.MediaColumns.DATE_ADDED, time);
        return values;
    }

    private static ContentValues videoValues(Context context, String path, String mimeType) {
        if (mimeType == null || !mimeType.contains("video")) {
            mimeType = "video/*";
        }
        long time = System.currentTimeMillis();
        String udisplayName = FileUtil.resolveFileName(path, null, mimeType);
        String relativePath = DeviceStorage.storageRoot  + File.separator + "Camera";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Video.VideoColumns.TITLE, udisplayName);
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, udisplayName);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, time);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, time);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, time);
        return values;
    }

    /**
     * A null URI yields an empty, valid result. Otherwise valid is true only when both the name
     * and the number are non-blank.
     */
    public static ContactResult readContact(Uri uri) {

        Context context = AppContext.getContext();
        String displayName = "";
        String number = "";
        boolean valid = false;
        if (uri != null) {
            Cursor cursor = null;
            if (uri != null) {
                ContentResolver contentResolver = context.getContentResolver();
                // Before HONEYCOMB the URI is queried with no projection or filter. On later
                // versions, _ID must equal the URI's last segment, so ".../5" selects id "5".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    cursor = contentResolver.query(uri, null, null, null, null);
                } else {
                    String contactId = uri.getLastPathSegment();
                    String where = ContactsContract.Contacts._ID + "=?";
                    cursor =
                            contentResolver.query(
                                    uri,
                                    new String[]{
                                            ContactsContract.Contacts._ID,
                                            ContactsContract.Contacts.DISPLAY_NAME,
                                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    },
                                    where, new String[]{contactId}, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    int contactIdIdx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    int displayNameIdx =
                            cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int phoneNumberIdx =
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if (displayNameIdx > 0) {
                        displayName = cursor.getString(displayNameIdx);
                    }
                    if (phoneNumberIdx > 0) {
                        number = cursor.getString(phoneNumberIdx);
                    } else {
                        // When the first cursor lacks a number column, phones are queried by
                        // contact id and the first row's number is taken.
                        String id = cursor.getString(contactIdIdx);
                        Cursor cursorId =
                                contentResolver.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                                        null,
                                        null);
                        if (cursorId != null && cursorId.moveToFirst()) {
                            number =
                                    cursorId.getString(
                                            cursorId.getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        if (cursorId != null) {
                            cursorId.close();
                        }
                    }
                }
                // The outer cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (!StringUtils.isBlank(displayName) && !StringUtils.isBlank(number)) {
                valid = true;
            }
        } else {
            valid = true;
        }
        ContactResult result = new ContactResult();
        result.displayName = displayName;
        result.number = number;
        result.valid = valid;
        return result;
    }

    public static class ContactResult {

        public String displayName;
        public String number;
        public boolean valid;
    }

    /**
     * Sorted by date_added descending, so the first row is the newest. Any exception leaves the
     * result null.
     */
    public static String getFilePath(Uri uri) {
        Context context = AppContext.getContext();
        String imagePath = null;
        String[] imageDatas = new String[] {MediaStore.MediaColumns.DATA};

        Cursor cursor =
                context.getContentResolver().query(uri, imageDatas, null, null, "date_added DESC");

        if (cursor != null) {
            try {
                int dataColumnIndex =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(dataColumnIndex);
                cursor.close();
            } catch (Exception ex) {

            }
        }
        return imagePath;
    }


    public static boolean saveToMediaStore(Context context, String path, String mediaType) {
        boolean result = false;
        // When external storage is mounted, the external collections are used; otherwise the
        // internal ones are.
        boolean mounted = DeviceStorage.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        // Only a media type containing "video" selects the video path. Null or anything else is
        // treated as an image.
        boolean isVideo = mediaType != null && mediaType.contains("video");
        Uri contentUri = mounted ? (isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                : (isVideo ? MediaStore.Video.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        ContentValues values = isVideo ? videoValues(context, path, mediaType) : imageValues(context, path, mediaType);
        InputStream inputStream=null;
        OutputStream outputStream=null;
        ContentResolver contentResolver = context.getContentResolver();
        // A null insert result skips the copy, and the method returns false.
        Uri insertedUri = contentResolver.insert(contentUri, values);
        if (insertedUri != null) {

            try {

                outputStream = contentResolver.openOutputStream(insertedUri);
                inputStream=FileUtils.openStream(path);
                FileUtils.copyStream(inputStream,outputStream);
                // The values are cleared so that the update changes only IS_PENDING, not the name,
                // path or timestamps.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentResolver.update(insertedUri, values, null, null);
                result = true;
            } catch (Exception e) {
                // On any copy failure the partly written row is deleted, so no empty entry
                // remains.
                contentResolver.delete(insertedUri, null, null);
                e.printStackTrace();
            }finally {
                // Both streams are closed whether the copy succeeded or failed.
                FileUtils.closeQuietly(outputStream);
                FileUtils.closeQuietly(inputStream);
            }
        }
        return result;
    }

}
