package com.veldaren.databasemanager;

import android.content.Context;

/**
 * Where each hidden photo came from, keyed by its file name.
 */
public class ImageManager extends MediaPathManager {

    public ImageManager(Context context) {
        super(context, "images");
    }

    public void insertImage(String name, String originalPath) {
        insert(name, originalPath);
    }
}
