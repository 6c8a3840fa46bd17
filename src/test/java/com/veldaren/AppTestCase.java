package com.veldaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.veldaren.stubs.MediaStoreProvider;
import com.veldaren.ui.VidiosSelectionActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * External storage, media store stand-in and AsyncTasks for the tests. The hidden folders are
 * static and fixed when their class loads, so every test keeps the storage they were made under.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected File storage;

    @Before
    public void setUpStorage() {
        storage = new File(VidiosSelectionActivity.hideVideo).getParentFile().getParentFile();
        delete(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Writes a media file under external storage with the given time. */
    protected File media(String path, long time) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        file.setLastModified(time);
        return file;
    }

    /** Starts the media store stand-in, which scans external storage as a phone's would. */
    protected static void scan() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    protected static Cursor rows(Uri uri) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The paths the grid lists, in order. */
    protected static ArrayList<String> shown(Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            paths.add((String) grid.getItemAtPosition(i));
        }
        return paths;
    }

    /** Taps the grid cells at the given positions. */
    protected static void tap(Activity activity, int... positions) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        for (int position : positions) {
            grid.getChildAt(position).performClick();
        }
    }

    /** Holds a finger on the middle of a grid cell for a second, then lifts it. */
    protected static void longPress(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        View cell = grid.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2;
        float y = cell.getTop() + cell.getHeight() / 2;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The intent that opens an album's selection screen. */
    protected static Intent album(Class<? extends Activity> screen, String name) {
        return new Intent().setClassName("com.veldaren", screen.getName()).putExtra("name", name);
    }

    /** Opens an album's selection screen, marks the given cells and locks them. */
    protected static void hide(Class<? extends Activity> screen, String album, int... positions) throws Exception {
        hide(album(screen, album), positions);
    }

    protected static void hide(Intent album, int... positions) throws Exception {
        Activity activity = open(Class.forName(album.getComponent().getClassName()).asSubclass(Activity.class), album);
        tap(activity, positions);
        shadowOf(activity).clickMenuItem(R.id.lock);
        idle();
    }
}
