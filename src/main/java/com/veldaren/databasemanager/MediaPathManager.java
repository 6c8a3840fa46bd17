package com.veldaren.databasemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite records of hidden files: the file name in the hidden folder and the full path it had
 * before it was hidden. Each kind of media keeps its own table in its own database file.
 */
class MediaPathManager extends SQLiteOpenHelper {
    private final String table;

    MediaPathManager(Context context, String table) {
        super(context, table + ".db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, original_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void insert(String name, String originalPath) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("original_path", originalPath);
        getWritableDatabase().insert(table, null, values);
    }

    /**
     * The path recorded last for this name, or an empty string when there is none.
     */
    public String originalPath(String name) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"original_path"}, "name = ?",
                new String[]{name}, null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public void deletePath(String name) {
        getWritableDatabase().delete(table, "name = ?", new String[]{name});
    }

    public void closeDB() {
        close();
    }
}
