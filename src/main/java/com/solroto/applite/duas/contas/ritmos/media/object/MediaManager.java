/*
 * Queries and edits MediaStore's external images table through the ContentResolver. The two
 * readers turn cursor rows into PhotoAlbumObject and PhotoObject lists, the delete removes one row
 * by id, and the insert registers a file path again and asks the media scanner to scan it. Each
 * method catches any failure, prints it and returns what it has: a partial or empty list, or
 * false.
 */
package com.solroto.applite.duas.contas.ritmos.media.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reads and changes the device's media database (images) through MediaStore.
 */
public class MediaManager {
    public static final String TAG = MediaManager.class.getSimpleName();
    private static final Uri IMAGES_URI = Media.EXTERNAL_CONTENT_URI;

    /** One album per bucket; its thumbnail is the bucket's first image. */
    public static ArrayList<PhotoAlbumObject> getAllAlbumFromGallery(Context mContext) {
        ArrayList<PhotoAlbumObject> mList = new ArrayList<>();
        HashSet<String> mIds = new HashSet<>();
        String[] mColumns = {Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA};
        // The try-with-resources closes the cursor; a null cursor ends the loop with an empty
        // list.
        try (Cursor mCursor = mContext.getContentResolver().query(IMAGES_URI, mColumns, null, null, null)) {
            while (mCursor != null && mCursor.moveToNext()) {
                String mId = mCursor.getString(0);
                // The set keeps only the first row of each bucket id, in the provider's default
                // order, so that row's file path becomes the thumbnail; rows without a bucket id
                // are skipped.
                if (mId != null && mIds.add(mId)) {
                    mList.add(new PhotoAlbumObject(mId, mCursor.getString(1), mCursor.getString(2)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /** The images of one bucket. */
    public static ArrayList<PhotoObject> getAllImagesOfAlbum(Context mContext, String bucketId) {
        ArrayList<PhotoObject> mList = new ArrayList<>();
        String[] mColumns = {Media._ID, Media.DISPLAY_NAME, Media.DATA};
        try (Cursor mCursor = mContext.getContentResolver().query(IMAGES_URI, mColumns,
                Media.BUCKET_ID + " = ?", new String[]{bucketId}, null)) {
            while (mCursor != null && mCursor.moveToNext()) {
                mList.add(new PhotoObject(mCursor.getLong(0), mCursor.getString(1), mCursor.getString(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /** Removes the image's media row; true when a row went. */
    public static boolean deletePhotoDatabase(Context mContext, long id) {
        try {
            // Only a positive count of deleted rows returns true.
            return mContext.getContentResolver().delete(IMAGES_URI, Media._ID + " = ?",
                    new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Adds the file at path back to the gallery; true when the row went in. */
    public static boolean updateGalleryWhenUnHidePhoto(Context mContext, String path) {
        try {
            File mFile = new File(path);
            String mExt = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
            ContentValues mValues = new ContentValues();
            mValues.put(Media.DATA, path);
            mValues.put(Media.DISPLAY_NAME, mFile.getName());
            // The MIME type comes from the lower-cased text after the last dot, with jpg mapped to
            // jpeg: photo.JPG gives image/jpeg and shot.png gives image/png.
            mValues.put(Media.MIME_TYPE, "image/" + (mExt.equals("jpg") ? "jpeg" : mExt));
            // Both dates are stored in seconds; a missing file has a lastModified of 0.
            mValues.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            mValues.put(Media.DATE_MODIFIED, mFile.lastModified() / 1000);
            mValues.put(Media.SIZE, mFile.length());
            Uri mUri = mContext.getContentResolver().insert(IMAGES_URI, mValues);
            // The scan is requested whatever the insert returned; only the insert decides the
            // result.
            MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
            return mUri != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
