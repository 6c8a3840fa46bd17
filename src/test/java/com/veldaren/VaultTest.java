/*
 * Checks the photo and video vaults end to end, against files on Robolectric's external storage
 * and the media provider's rows. Before each test, two photos in Camera and two videos in Movies
 * are written, scanned and hidden through the selection screens. Each test then opens a vault and
 * taps or long-presses grid cells. It checks the intents started, the files moved back to their
 * folders, the media rows added, and what the vault lists afterwards.
 */
package com.veldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.veldaren.databasemanager.ImageManager;
import com.veldaren.databasemanager.VideoManager;
import com.veldaren.ui.FullScreenViewActivity;
import com.veldaren.ui.PhotoLockedActivity;
import com.veldaren.ui.PhotoVidioSelectionActivity;
import com.veldaren.ui.PhotosSelectionActivity;
import com.veldaren.ui.VidioLockedActivity;
import com.veldaren.ui.VidiosSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;

/** Jobs 4, 5, 6 and 10: the vaults, the full-screen view and screen tracking. */
public class VaultTest extends AppTestCase {

    @Before
    public void hidePhotosAndVideos() throws Exception {
        // Files are written before scan so the media store indexes them. Hiding positions 0 and 1
        // of each album then hides both files in it.
        media("DCIM/Camera/p1.jpg", 1000);
        media("DCIM/Camera/p2.png", 2000);
        media("Movies/v1.mp4", 1000);
        media("Movies/v2.mp4", 2000);
        scan();
        hide(PhotosSelectionActivity.class, "Camera", 0, 1);
        hide(VidiosSelectionActivity.class, "Movies", 0, 1);
    }

    @Test
    public void thePhotoVaultShowsEverythingOpensItAndUnlocksTheCheckedItems() {
        PhotoLockedActivity vault = open(PhotoLockedActivity.class, null);
        // The photo vault lists hidden photos first and hidden videos after them: four items in
        // all.
        assertEquals(4, shown(vault).size());
        assertTrue(shown(vault).get(0).startsWith(PhotosSelectionActivity.hideImage));
        assertTrue(shown(vault).get(1).startsWith(PhotosSelectionActivity.hideImage));
        assertTrue(shown(vault).get(2).startsWith(VidiosSelectionActivity.hideVideo));
        // The first Analytics log line ends with the screen name, which is how screen tracking is
        // checked.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.endsWith("screenview: PhotoLocked"));
        // With nothing checked, the add item opens the picker instead of unlocking anything.
        shadowOf(vault).clickMenuItem(R.id.add);
        assertEquals(PhotoVidioSelectionActivity.class.getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());

        // A tap outside selection mode opens the full-screen view at the tapped position.
        tap(vault, 1);
        Intent intent = shadowOf(vault).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), intent.getComponent().getClassName());
        FullScreenViewActivity full = open(FullScreenViewActivity.class, intent);
        // The pager is the first child of the content view.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, pager.getCurrentItem());
        // The pager pages over all four vault items, videos included.
        assertEquals(4, pager.getAdapter().getCount());

        // Checking and unchecking the only item leaves selection mode: the next tap opens a view.
        longPress(vault, 0);
        assertTrue(vault.enableSelectionMode);
        tap(vault, 0);
        assertFalse(vault.enableSelectionMode);

        // Unlocks the first photo and the last video together: the long press starts selection
        // with item 0, the tap adds item 3, and the add item now unlocks.
        String photo = shown(vault).get(0);
        String video = shown(vault).get(3);
        longPress(vault, 0);
        tap(vault, 3);
        shadowOf(vault).clickMenuItem(R.id.add);
        idle();
        String photoName = new File(photo).getName();
        String videoName = new File(video).getName();
        // Each file goes back to its album folder under its hidden name and leaves the vault.
        assertTrue(new File(storage, "DCIM/Camera/" + photoName).exists());
        assertTrue(new File(storage, "Movies/" + videoName).exists());
        assertFalse(new File(photo).exists() || new File(video).exists());
        // After unlocking, both managers give "" as the original path for these names.
        assertEquals("", new ImageManager(vault).originalPath(photoName));
        assertEquals("", new VideoManager(vault).originalPath(videoName));
        // Unlocked files are added back to the media store: the first image row's first column
        // holds the restored path, and exactly one video row exists.
        Cursor images = rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertTrue(images.moveToFirst());
        assertEquals(new File(storage, "DCIM/Camera/" + photoName).getPath(), images.getString(0));
        assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).getCount());
        // The other photo and the other video remain.
        assertEquals(2, shown(vault).size());
    }

    @Test
    public void theVideoVaultPlaysUnlocksAndReloadsAfterHiding() throws Exception {
        // The controller is kept so the vault can later be stopped and restarted around the hiding
        // below.
        ActivityController<VidioLockedActivity> controller = Robolectric.buildActivity(VidioLockedActivity.class).setup();
        idle();
        VidioLockedActivity vault = controller.get();
        // The video vault lists only the two hidden videos.
        assertEquals(2, shown(vault).size());

        tap(vault, 0);
        Intent play = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("file://" + shown(vault).get(0), play.getDataString());

        String video = shown(vault).get(0);
        longPress(vault, 0);
        shadowOf(vault).clickMenuItem(R.id.add);
        idle();
        File back = new File(storage, "Movies/" + new File(video).getName());
        assertTrue(back.exists());
        assertEquals("", new VideoManager(vault).originalPath(back.getName()));
        Cursor videos = rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertTrue(videos.moveToFirst());
        assertEquals(back.getPath(), videos.getString(0));
        assertEquals(1, shown(vault).size());

        vault.findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(vault).getNextStartedActivity();
        assertEquals(PhotoVidioSelectionActivity.class.getName(), pick.getComponent().getClassName());
        // A third video is written and scanned before the picker opens, so the Movies album
        // includes it.
        media("Movies/v3.mp4", 3000);
        scan();
        PhotoVidioSelectionActivity picker = open(PhotoVidioSelectionActivity.class, pick);
        ((ListView) picker.findViewById(R.id.lv_albums)).performItemClick(null, 0, 0);
        Intent album = shadowOf(picker).getNextStartedActivity();
        // The vault is stopped while the album screen hides files and restarted afterwards. Hiding
        // positions 0 and 1 adds two videos to the one left, so the reloaded list must show 3.
        controller.pause().stop();
        hide(album, 0, 1);
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        idle();
        assertEquals(3, shown(vault).size());
    }

    @Test
    public void unlockingLeavesHiddenAFileWhoseNameIsTakenInItsFolder() throws Exception {
        // Runs for both vaults, and in each the last listed item is a hidden video.
        for (Class<? extends Activity> screen : Arrays.asList(PhotoLockedActivity.class, VidioLockedActivity.class)) {
            Activity vault = open(screen, null);
            int last = shown(vault).size() - 1;
            String video = shown(vault).get(last);
            // A file with the same name is put in Movies first, so the unlock finds the name
            // taken.
            media("Movies/" + new File(video).getName(), 5000);
            longPress(vault, last);
            shadowOf(vault).clickMenuItem(R.id.add);
            idle();
            // The hidden file is still in place, so it was not moved over the existing one.
            assertTrue(new File(video).exists());
        }
    }

    @Test
    public void aReusedCellShowsTheThumbnailOfItsNewVideo() {
        // The activity is only created, and the grid's adapter is called by hand below.
        VidioLockedActivity vault = Robolectric.buildActivity(VidioLockedActivity.class).create().get();
        idle();
        GridView grid = (GridView) vault.findViewById(R.id.gridview);
        // Gives both videos 10×10 metadata and a frame, so a thumbnail can be made for each.
        for (int i = 0; i < 2; i++) {
            String path = (String) grid.getItemAtPosition(i);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "10");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "10");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
            ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }
        // The cell of video 1 is reused for video 0, then scrolled back before that thumbnail is made.
        View cell = grid.getAdapter().getView(1, null, grid);
        // The thumbnail for video 1 is made before the cell is rebound.
        idle();
        grid.getAdapter().getView(0, cell, grid);
        grid.getAdapter().getView(1, cell, grid);
        idle();
        // A fresh cell for video 1 gives the expected bitmap, and the reused cell must hold that
        // same Bitmap object, not video 0's.
        View other = grid.getAdapter().getView(1, null, grid);
        assertSame(thumbnail(other), thumbnail(cell));
    }

    /**
     * Reads the bitmap shown in a grid cell's thumbnail view, which must hold a BitmapDrawable.
     */
    private static Bitmap thumbnail(View cell) {
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.thumbnailImageView)).getDrawable()).getBitmap();
    }
}
