package com.veldaren.databasemanager;

import android.content.Context;

/**
 * Where each hidden video came from, keyed by its file name.
 */
public class VideoManager extends MediaPathManager {

    public VideoManager(Context context) {
        super(context, "videos");
    }

    public void insertVideo(String name, String originalPath) {
        insert(name, originalPath);
    }
}
