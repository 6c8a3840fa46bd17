/*
 * Checks the album picker and the locking of videos and photos through AppTestCase's helpers. Each
 * test writes media files with chosen times, scans them, opens a screen, marks cells and presses
 * the lock menu. It then asserts which files moved into the hidden folder, how many rows the media
 * store still holds, what path VideoManager or ImageManager recorded, and the result code the
 * screen returned.
 */
package com.veldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.veldaren.databasemanager.ImageManager;
import com.veldaren.databasemanager.VideoManager;
import com.veldaren.ui.PhotoLockedActivity;
import com.veldaren.ui.PhotoVidioSelectionActivity;
import com.veldaren.ui.PhotosSelectionActivity;
import com.veldaren.ui.VidioLockedActivity;
import com.veldaren.ui.VidiosSelectionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Jobs 7, 8 and 9: album picker, hiding videos, hiding photos. */
public class HideTest extends AppTestCase {

    @Test
    public void thePickerListsEachAlbumOnceAndAsksTheVaultsToReload() throws Exception {
        media("DCIM/Camera/a.jpg", 1000);
        media("DCIM/Camera/b.jpg", 2000);
        media("Movies/c.mp4", 3000);
        // Two photos share the Camera bucket, so that bucket must still appear only once in the
        // list.
        scan();
        PhotoVidioSelectionActivity picker = open(PhotoVidioSelectionActivity.class, null);
        ListView list = (ListView) picker.findViewById(R.id.lv_albums);
        // Photo albums are added before video albums, and each label carries its kind in brackets.
        assertEquals(Arrays.asList("Camera (photos)", "Movies (videos)"), Arrays.asList(
                list.getItemAtPosition(0), list.getItemAtPosition(1)));
        assertEquals(2, list.getCount());

        // Position 1 is the video album, so the picker must open VidiosSelectionActivity with the
        // bare bucket name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(VidiosSelectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Movies", intent.getStringExtra("name"));

        // The flags are static and can carry over from other tests, so they are cleared here to
        // prove the result sets them.
        PhotoLockedActivity.isRefresh = false;
        VidioLockedActivity.isRefresh = false;
        shadowOf(picker).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(PhotoLockedActivity.isRefresh && VidioLockedActivity.isRefresh);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void lockingMovesTheMarkedVideosIntoTheHiddenFolder() throws Exception {
        File older = media("Movies/older.mp4", 1000);
        File newest = media("Movies/newest.mp4", 3000);
        // The files are written out of time order, and the assertion expects newest first; the
        // Camera clip belongs to another bucket and must not be listed.
        File middle = media("Movies/middle.mp4", 2000);
        media("Camera/other.mp4", 4000);
        scan();
        VidiosSelectionActivity screen = open(VidiosSelectionActivity.class, album(VidiosSelectionActivity.class, "Movies"));
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), older.getPath()), shown(screen));

        // Positions 0 and 2 are newest and older, which leaves middle unmarked.
        tap(screen, 0, 2);
        shadowOf(screen).clickMenuItem(R.id.lock);
        idle();
        assertTrue(new File(VidiosSelectionActivity.hideVideo, "newest.mp4").exists());
        assertTrue(new File(VidiosSelectionActivity.hideVideo, "older.mp4").exists());
        assertFalse(newest.exists() || older.exists());
        assertTrue(middle.exists());
        // Four videos were scanned and two were removed on locking, so middle and Camera/other
        // remain.
        assertEquals(2, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).getCount());
        assertEquals(older.getPath(), new VideoManager(screen).originalPath("older.mp4"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVideoWhoseNameIsAlreadyHiddenStaysInItsAlbum() throws Exception {
        File first = media("Camera/clip.mp4", 1000);
        File second = media("Movies/clip.mp4", 2000);
        scan();
        // Both buckets hold clip.mp4, so the second lock finds that name already hidden and skips
        // the file.
        hide(VidiosSelectionActivity.class, "Camera", 0);
        hide(VidiosSelectionActivity.class, "Movies", 0);
        assertTrue(second.exists());
        // The skipped file adds no record, so the path recorded last is still the first one.
        assertEquals(first.getPath(), new VideoManager(RuntimeEnvironment.getApplication()).originalPath("clip.mp4"));
    }

    @Test
    public void lockingWithNothingMarkedMarksNothing() throws Exception {
        media("Movies/a.mp4", 1000);
        scan();
        VidiosSelectionActivity screen = open(VidiosSelectionActivity.class, album(VidiosSelectionActivity.class, "Movies"));
        // With nothing marked, only the toast appears, no file moves and the screen stays open.
        shadowOf(screen).clickMenuItem(R.id.lock);
        idle();
        assertEquals("Select at least one file", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertEquals(android.view.View.GONE, grid.getChildAt(0).findViewById(R.id.rememberMeCheckBox).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void lockingMovesTheMarkedPhotosIntoTheHiddenFolder() throws Exception {
        File older = media("DCIM/Camera/older.jpg", 1000);
        File newest = media("DCIM/Camera/newest.png", 2000);
        scan();
        PhotosSelectionActivity screen = open(PhotosSelectionActivity.class, album(PhotosSelectionActivity.class, "Camera"));
        assertEquals(Arrays.asList(newest.getPath(), older.getPath()), shown(screen));

        // Locking before any tap must show the same toast, and nothing moves.
        shadowOf(screen).clickMenuItem(R.id.lock);
        assertEquals("Select at least one file", ShadowToast.getTextOfLatestToast());
        // Position 1 is older.jpg, since newest.png was taken later.
        tap(screen, 1);
        shadowOf(screen).clickMenuItem(R.id.lock);
        idle();
        assertTrue(new File(PhotosSelectionActivity.hideImage, "older.jpg").exists());
        assertTrue(newest.exists() && !older.exists());
        // Only newest.png is left among the image rows.
        assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).getCount());
        assertEquals(older.getPath(), new ImageManager(screen).originalPath("older.jpg"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
