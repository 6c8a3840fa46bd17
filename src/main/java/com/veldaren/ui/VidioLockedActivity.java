/*
 * Shows the files in the VidiosSelectionActivity.hideVideo folder as a grid of video thumbnails
 * and lets the user move chosen ones back out. GetHiddenVideos lists the folder in the background
 * into videoPaths, which ImageAdapter then shares; each cell loads its thumbnail through
 * GetThumbnailTask into the bitmapArray cache. A long press turns on selection mode, later taps
 * toggle checks kept in the adapter, and the menu's add item, now showing an unlock icon, hands
 * the checked paths to UnlockVideos. That task moves each file to the folder VideoManager recorded
 * for it, adds it to MediaStore, asks for a media scan and calls init to reload the grid.
 */
package com.veldaren.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldaren.MyApplication;
import com.veldaren.R;
import com.veldaren.databasemanager.VideoManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class VidioLockedActivity extends AppCompatActivity {


    GridView gridView;
    ArrayList<String> videoPaths;
    ImageAdapter imageAdapter;
    /**
     * When true, a tap on a cell toggles its check instead of playing the video, and the add menu
     * item unhides the checked files.
     */
    public boolean enableSelectionMode=false;
    /**
     * Set in onCreateOptionsMenu; the long press, tap and add handlers swap the add icon through
     * it, so they rely on the menu having been created first.
     */
    private Menu mOptionsMenu;
    ProgressDialog loading = null;
    /**
     * Static so another screen can ask for a reload; onStart calls init when it is set and then
     * clears it.
     */
    public static boolean isRefresh = false;
    /**
     * Keys are weakly held, so entries can drop out once no path string refers to them; the map is
     * synchronized because thumbnail tasks write to it off the main thread. A null value marks a
     * path whose thumbnail is still being made.
     */
    Map<String, Bitmap> bitmapArray = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    // setting tracker
    Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidio_locked);
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Video Lock");
        }
        // Cleared so the onStart that follows onCreate does not load the folder a second time.
        isRefresh=false;
        init();

    }

    /**
     * Also called after unhiding. videoPaths is replaced by a new list and refilled from disk, so
     * the grid only shows files still in the folder.
     */
    public void init() {
        gridView = (GridView) findViewById(R.id.gridview);

        // A new list on each call, so a reload after unhiding does not keep paths that are no
        // longer in the folder.
        videoPaths = new ArrayList<>();

        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VidioLockedActivity.this, PhotoVidioSelectionActivity.class);
                startActivity(intent);
            }
        });

        // The grid only gets its adapter once this task has filled videoPaths.
        new GetHiddenVideos().execute();
    }


    /**
     * In selection mode this unhides the checked videos, leaves the mode and restores the add
     * icon; otherwise it opens PhotoVidioSelectionActivity, the same screen as the floating
     * button.
     */
    public void addButtonClicked(){
        if(enableSelectionMode){
            // Only starts UnlockVideos, so the mode and icon are reset at once, before any file
            // has moved.
            onUnlockClicked();
            enableSelectionMode=false;
            mOptionsMenu.findItem(R.id.add).setIcon(R.drawable.ic_add_white_24dp);
        }else {
            Intent intent = new Intent(this, PhotoVidioSelectionActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reload the list when another screen has asked for a refresh
        if (isRefresh) {
            init();
            isRefresh = false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // setting tracker

        mTracker.setScreenName("VideoLock");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void onUnlockClicked() {
        if (imageAdapter != null) {
            ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
            // With nothing checked the user only gets a toast and no task runs.
            if (mTempArry.size() > 0) {
                new UnlockVideos(mTempArry).execute();
            }
            else {
                Toast.makeText(this, "Select at least one Video", Toast.LENGTH_LONG).show();
            }
        }
    }
    public class GetHiddenVideos extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // listFiles returns null when the folder is missing or cannot be read, which leaves
            // the list and the grid empty.
            File file = new File(VidiosSelectionActivity.hideVideo);


            File[] list = file.listFiles();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    File subfile = list[i];
                    // Every entry of the folder is added, subfolders included, with no filter on
                    // file type.
                    videoPaths.add(subfile.getPath());
                    Log.d("333", subfile.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is made only after the background loop ends, so the grid never reads the
            // list while it is still being filled.
            imageAdapter = new ImageAdapter(VidioLockedActivity.this, R.layout.imagegrid, videoPaths);
            gridView.setAdapter(imageAdapter);
        }
    }

    /**
     * Creating thumbnail image
     */
    public Bitmap generateThumbnail(String path) {
        // Gets a micro thumbnail of the video, crops it to 80 by 80 and recycles the first bitmap.
        // If no thumbnail can be made, the calls after it throw; the exception is printed and the
        // method returns whatever bitmap it has, null included.
        Bitmap bmThumbnail = null;

        try {
            bmThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            bmThumbnail = ThumbnailUtils.extractThumbnail(bmThumbnail, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 20, bytes);


        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return bmThumbnail;
    }


    /* creating folder if not exist  */
    public void createdir(String dirpath) {
        // mkdirs also creates missing parent folders. Its result is only printed, so the caller
        // goes on even when the folder could not be made.
        File dir = new File(dirpath);
        if (dir.exists() && dir.isDirectory()) {

        } else {
            try {


                boolean result = dir.mkdirs();
                if (result) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one thumbnail off the main thread, stores it in bitmapArray and puts it in the
     * ImageView it was given.
     */
    private class GetThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageViewReference;
        String key = null;

        public GetThumbnailTask(ImageView imageView) {
            imageViewReference = imageView;

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Kept so onPostExecute can check the cell still shows this path.
            key = params[0];
            Bitmap btm = generateThumbnail(params[0]);
            // Replaces the null placeholder. If no thumbnail could be made, null stays under the
            // key, and later binds find the key and show no image without starting a new task.
            bitmapArray.put(key, btm);
            return btm;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            // A recycled cell that now shows another path has a different tag, so the late bitmap
            // is dropped instead of showing on the wrong video.
            if (imageViewReference != null && bitmap != null && key.equals(imageViewReference.getTag())) {
                imageViewReference.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add,menu);
        // Kept so the tap and long-press handlers can change the add item's icon.
        mOptionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;

        // Home finishes the screen; other items go to the default handling, whose result is
        // returned.
        switch (item.getItemId()){
            case R.id.add:
                addButtonClicked();
                break;
            case android.R.id.home:
                finish();
                break;

            default: result=super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Caches a cell's two child views in its tag so a recycled cell does not look them up again.
     */
    static class ViewHolder {
        ImageButton mCheckBox;
        ImageView thumbnailImageView;
    }

    public class ImageAdapter extends ArrayAdapter<String> {
        // for checkbox
        SparseBooleanArray booleanArray;
        Context mContext;
        LayoutInflater mInflater;
        ArrayList<String> mList = new ArrayList<>();

        /**
         * Collects the paths of checked positions in grid order.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<String>();

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {

                    mTempArry.add(mList.get(i));
                }
            }
            return mTempArry;
        }

        /**
         * Counts from 1, so with two cells checked it returns 3.
         */
        public Integer getCheckedcounts() {
            Integer in = 1;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {

                    in++;
                }
            }
            return in;


        }

        /**
         * The exact number of checked cells; the tap handler leaves selection mode when it reaches
         * 0.
         */
        public Integer getCheckedCountForTextView() {
            Integer in = 0;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {

                    in++;
                }
            }
            return in;


        }


        /**
         * The list passed in becomes mList, so the adapter reads the same list as the grid's data.
         */
        public ImageAdapter(Context context, int resourceId, ArrayList<String> list) {
            super(context, resourceId, list);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            booleanArray = new SparseBooleanArray();
            // The adapter shares the list passed in, videoPaths, rather than a copy.
            this.mList = list;
        }



        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // Inflated with no parent; the ViewHolder is stored in the view's tag for reuse.
                convertView = mInflater.inflate(R.layout.imagegrid, null);
                holder = new ViewHolder();
                holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
                holder.mCheckBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            final String path = mList.get(position);
            // A running thumbnail task sets its image only while the cell still shows its path.
            holder.thumbnailImageView.setTag(path);


            try {
                // A key holding the null placeholder also counts here, so a cell whose task is
                // still running shows no image until the task sets one.
                if (bitmapArray.containsKey(path)) {

                    holder.thumbnailImageView.setImageBitmap(bitmapArray.get(path));
                } else {
                    // The placeholder goes in before the task starts, so rebinding the same path
                    // before it finishes does not start a second task.
                    bitmapArray.put(path, null);
                    new GetThumbnailTask(holder.thumbnailImageView).execute(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Applied on every bind because a recycled cell still has the check mark visibility of
            // the position it showed before.
            boolean checkState = booleanArray.get(position);

            // show or hide check mark
            if (checkState) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
            }
            // A new listener on each bind captures the current position and path.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(enableSelectionMode){
                        boolean value = booleanArray.get(position);
                        ImageButton btn = (ImageButton)v.findViewById(R.id.rememberMeCheckBox);
                        if(value){
                            btn.setVisibility(View.GONE);
                        }
                        if(!value) {
                            btn.setVisibility(View.VISIBLE);
                        }
                        // Flips the stored state after the check mark has been shown or hidden to
                        // match.
                        booleanArray.put(position, !value);
                        int count = getCheckedCountForTextView();
                        // Unchecking the last checked cell leaves selection mode and puts the add
                        // icon back.
                        if(count==0){
                            enableSelectionMode=false;
                            mOptionsMenu.findItem(R.id.add).setIcon(R.drawable.ic_add_white_24dp);
                        }
                        return;
                    }
                    else{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mList.get(position)));
                        intent.setDataAndType(Uri.parse("file://"+mList.get(position)), "video/*");
                        startActivity(intent);
                    }
                }
            });

            // A long press turns on selection mode and swaps in the unlock icon, then performClick
            // runs the tap handler in that mode, which checks this cell.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    enableSelectionMode=true;
                    mOptionsMenu.findItem(R.id.add).setIcon(R.drawable.ic_unlock);
                    v.performClick();
                    return false;
                }
            });





            return convertView;
        }
    }
    /**
     * Moves the given vault files back out, showing a progress dialog while it runs, then reloads
     * the grid.
     */
    public class UnlockVideos extends AsyncTask<Void, String, Void> {
        ArrayList<String> mTempArry;


        public UnlockVideos(ArrayList<String> mTempArry) {
            this.mTempArry = mTempArry;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {


                // Any failure making or showing the dialog is ignored, and the move still runs.
                loading = new ProgressDialog(VidioLockedActivity.this);

                loading.setMessage("Unhiding videos... ");
                loading.show();


            } catch (Exception e) {
            }


        }

        @Override
        protected Void doInBackground(Void... params) {
            int totalFilesToMove = mTempArry.size();
            int filesmoved = 0;
            // Opened once for the whole batch and closed after the loop.
            VideoManager videoManager = new VideoManager(VidioLockedActivity.this);
            for (int i = 0; i < mTempArry.size(); i++) {
                File fileInVault = new File(mTempArry.get(i));


                // Looks up the stored original path by the vault file's name alone; with no record
                // the file goes to the root of external storage.
                String orgPath = videoManager.originalPath(fileInVault.getName());
                String parentDir;
                if (!TextUtils.isEmpty(orgPath)) {
                    File tempFile = new File(orgPath);
                    parentDir = tempFile.getParent();
                } else {
                    parentDir = Environment.getExternalStorageDirectory().getPath();
                }

                createdir(parentDir);
                // The file keeps its name and goes into the original folder; for a stored path
                // such as /storage/x/DCIM/a.mp4, parentDir is /storage/x/DCIM.
                File newFile = new File(parentDir + "/" + fileInVault.getName());

                // On failure, or when a file of that name is already there, the file stays in the
                // folder, keeps its database entry and is not counted.
                boolean moved = !newFile.exists() && fileInVault.renameTo(newFile);
                if (moved) {

                    // Adds the moved file to the MediaStore video table with its path and its
                    // last-modified time as the date taken.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, newFile.getPath());
                    values.put(MediaStore.Video.VideoColumns.DATE_TAKEN,
                            newFile.lastModified());
                    getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    getContentResolver().notifyChange(
                            Uri.parse("file://"
                                    + newFile.getPath()), null);

                    filesmoved++;
                    // Reports moved out of requested, such as "2/5", which onProgressUpdate puts
                    // in the dialog.
                    publishProgress(filesmoved + "/" + totalFilesToMove);
                    // The record is removed only after a successful move, so a file that stays in
                    // the vault keeps its original path.
                    videoManager.deletePath(fileInVault.getName());
                }
            }
            videoManager.closeDB();
            // From KitKat on, a scan request is sent for the storage root; older versions get a
            // media-mounted broadcast for the same root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // kitkat scanner

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));

            }


            return null;
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread with each "moved/total" string from publishProgress.
            loading.setMessage(values[0] + " Unhiding photos... ");
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {


                // The dismiss is wrapped so a failed dismiss does not stop the reload below.
                if(loading.isShowing()){
                    loading.dismiss();
                }
            } catch (Exception e) {
            }
            // Reloads the folder into a new list and adapter, so the moved files leave the grid
            // and the old check states go with the old adapter.
            init();

            Toast.makeText(VidioLockedActivity.this,"Videos unhidden done",Toast.LENGTH_LONG).show();
        }
    }

}
