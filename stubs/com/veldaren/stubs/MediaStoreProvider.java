package com.veldaren.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's media store, the "media" content provider behind
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI and MediaStore.Video.Media.EXTERNAL_CONTENT_URI.
 * Each kind is a SQLite table with the columns the app uses (_id, _data, bucket_display_name,
 * datetaken). When created it scans external storage as the phone's media scanner would (hidden
 * folders skipped, album = the file's folder name, date = the file's time); insert() adds rows the
 * same way. The app's manifest does not name it: the start command and the tests register it.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " bucket_display_name TEXT, datetaken INTEGER)");
        }
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String extension = name.substring(name.lastIndexOf('.') + 1);
            String table = IMAGES.contains(extension) ? "images" : VIDEOS.contains(extension) ? "video" : null;
            if (table != null) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getPath());
                values.put("datetaken", file.lastModified());
                add(table, values);
            }
        }
    }

    private long add(String table, ContentValues values) {
        String data = values.getAsString("_data");
        if (data != null && !values.containsKey("bucket_display_name")) {
            values.put("bucket_display_name", new File(data).getParentFile().getName());
        }
        return db.insert(table, null, values);
    }

    /**
     * content://media/external/images/media and .../video/media: the second segment names the table.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, add(table(uri), new ContentValues(values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app never updates the media store");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
