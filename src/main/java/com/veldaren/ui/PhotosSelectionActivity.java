/*
 * Shows the photos of the album named by the "name" extra and moves the ones the user marks out of
 * the media store's view. Taps on grid cells flip per-position marks in PhotoThumbAdapter and show
 * or hide the options toolbar; the menu's lock item collects the marked paths and runs LockAsync.
 * That task moves each file into hideImage, drops its media store row, records its old path in
 * ImageManager, then returns RESULT_OK and closes the screen. The select flag is shared between
 * the menu handler and the adapter, and the loading dialog is shared between the task's phases.
 */
package com.veldaren.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import com.bumptech.glide.Glide;
import com.veldaren.R;
import com.veldaren.databasemanager.ImageManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the photos of one MediaStore bucket in a grid, lets the user mark some, and moves the
 * marked files into the hidden folder, recording each in ImageManager. The photo counterpart of
 * VidiosSelectionActivity, with its layouts and menu.
 */
public class PhotosSelectionActivity extends AppCompatActivity {

    ArrayList<String> photosPaths = new ArrayList<>();
    /**
     * Every locked photo is moved into this directory, beside VidiosSelectionActivity.hideVideo.
     */
    public static final String hideImage = Environment.getExternalStorageDirectory() + "/.SecretData/.Images/";
    PhotoThumbAdapter imageAdapter;
    GridView gridView;
    Toolbar toolbarOptions;
    /**
     * When true, the next selectAll marks every cell; when false it clears them. Each call flips
     * it, so select all run twice goes true → marks all, false → clears all and hides the toolbar,
     * ending true again.
     */
    boolean select = true;
    /**
     * Created in onPreExecute and updated and dismissed by the later LockAsync callbacks, all on
     * the main thread.
     */
    ProgressDialog loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidios_selection);
        toolbarOptions = (Toolbar) findViewById(R.id.toolbar_options);
        findViewById(R.id.tbBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbarOptions);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Select Photo");
        }
        gridView = (GridView) findViewById(R.id.gridview);
        // The "name" extra is the bucket display name whose photos are shown.
        initPhonePhotos(getIntent().getStringExtra("name"));
    }

    /**
     * Fills photosPaths with the file path of each image in the bucket, newest first by date
     * taken, and binds the grid to it.
     */
    private void initPhonePhotos(String bucketName) {
        // The bucket name is matched exactly, so photos in other folders that share the name are
        // listed too.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID},
                "bucket_display_name = ?", new String[]{String.valueOf(bucketName)}, "datetaken DESC");
        // With no cursor, no adapter is set and imageAdapter stays null, which onLockClicked
        // checks.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photosPaths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            }
            cursor.close();
            // The adapter keeps this same list, so grid positions, mark positions and photosPaths
            // indices all line up.
            imageAdapter = new PhotoThumbAdapter(this, R.layout.imagegrid, photosPaths);
            gridView.setAdapter(imageAdapter);
        }
    }

    /**
     * At least one item must be checked before the move starts.
     */
    public void onLockClicked() {
        if (imageAdapter != null) {
            ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
            if (mTempArry.size() > 0) {
                // The hidden folder must exist before renameTo can move files into it; when it
                // already exists this call just returns false.
                new File(hideImage).mkdirs();
                new LockAsync(mTempArry).execute();
            } else {
                Toast.makeText(this, "Select at least one file", Toast.LENGTH_LONG).show();
            }
        }
    }

    public class LockAsync extends AsyncTask<Void, String, Void> {

        ArrayList<String> mTempArry;

        public LockAsync(ArrayList<String> mTempArry) {
            this.mTempArry = mTempArry;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(PhotosSelectionActivity.this);
            loading.setMessage("Hiding photos... ");
            loading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Counts only files that actually moved, while the total shown is the number marked:
            // with three marked and the second failing, progress reads "1/3" then "2/3".
            int filesmoved = 0;
            // One database helper serves the whole batch and is closed after the loop.
            ImageManager imageManager = new ImageManager(PhotosSelectionActivity.this);
            for (int i = 0; i < mTempArry.size(); i++) {
                File fileinDirectory = new File(mTempArry.get(i));
                File newFile = new File(hideImage + fileinDirectory.getName());
                // A file that fails to move, or whose name is already hidden, is skipped and not
                // counted.
                if (!newFile.exists() && fileinDirectory.renameTo(newFile)) {
                    // The row is matched by the path before the move, so the gallery stops listing
                    // the photo.
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{fileinDirectory.getPath()});
                    // Records file name against old path; since lookups return the newest row for
                    // a name, a later hide of the same name takes precedence.
                    imageManager.insertImage(fileinDirectory.getName(), fileinDirectory.getPath());
                    filesmoved++;
                    publishProgress(filesmoved + "/" + mTempArry.size());
                }
            }
            imageManager.closeDB();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // One scan request for the whole external storage root is sent, not one per file.
            mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(mediaScanIntent);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, so the dialog can be changed here but not in
            // doInBackground.
            loading.setMessage(values[0] + "  Hiding photos... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (loading.isShowing()) {
                loading.dismiss();
            }
            // Set even when nothing moved; PhotoVidioSelectionActivity reacts to RESULT_OK by
            // flagging both vaults for reload and closing itself.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Grid adapter over photo paths. Marks are kept per position in booleanArray, not on the
     * views, because views are recycled.
     */
    public class PhotoThumbAdapter extends ArrayAdapter<String> {

        LayoutInflater mInflater;
        ArrayList<String> mList;
        /**
         * Positions never touched read as false, so a fresh adapter has nothing marked.
         */
        SparseBooleanArray booleanArray = new SparseBooleanArray();

        public PhotoThumbAdapter(Context context, int resourceId, ArrayList<String> imageList) {
            super(context, resourceId, imageList);
            mInflater = LayoutInflater.from(context);
            this.mList = imageList;
        }

        /**
         * Returns marked paths in grid order, which is the order LockAsync moves them.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    mTempArry.add(mList.get(i));
                }
            }
            return mTempArry;
        }

        /**
         * Alternates between marking and clearing every item; clearing also hides the options
         * toolbar.
         */
        public void selectAll() {
            for (int i = 0; i < mList.size(); i++) {
                booleanArray.put(i, select);
            }
            notifyDataSetChanged();
            if (!select) {
                toolbarOptions.setVisibility(View.GONE);
            }
            select = !select;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the holder type of the video screen, since both grids inflate the same cell
            // views.
            VidiosSelectionActivity.ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.imagegrid, null);
                holder = new VidiosSelectionActivity.ViewHolder();
                holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
                holder.mCheckBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.selectedVideo = (ImageView) convertView.findViewById(R.id.rl_selected_image);
                convertView.setTag(holder);
            } else {
                holder = (VidiosSelectionActivity.ViewHolder) convertView.getTag();
            }

            // Paths from the media store are plain file paths, so the file scheme is added for
            // Glide.
            Glide.with(getContext()).load("file://" + mList.get(position)).placeholder(R.drawable.background_drawable).fitCenter().into(holder.thumbnailImageView);

            // Both states are set because a recycled view may still show another position's marks.
            int visibility = booleanArray.get(position) ? View.VISIBLE : View.GONE;
            holder.mCheckBox.setVisibility(visibility);
            holder.selectedVideo.setVisibility(visibility);

            // A new listener is attached on every bind, so a recycled view always toggles the
            // position it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unset positions read as false, so the first tap on a cell marks it.
                    boolean checked = !booleanArray.get(position);
                    booleanArray.put(position, checked);
                    // The views are looked up from the tapped cell itself rather than through the
                    // holder.
                    v.findViewById(R.id.rememberMeCheckBox).setVisibility(checked ? View.VISIBLE : View.GONE);
                    v.findViewById(R.id.rl_selected_image).setVisibility(checked ? View.VISIBLE : View.GONE);
                    // The options toolbar shows while anything is marked.
                    toolbarOptions.setVisibility(getCheckedItems().isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Forcing select to false makes the home button always clear every mark and hide
                // the toolbar; the screen stays open, and leaving is done through the back button.
                select = false;
                imageAdapter.selectAll();
                break;
            case R.id.lock:
                // Does nothing when the grid had no cursor, and only toasts when nothing is
                // marked.
                onLockClicked();
                break;
            case R.id.select_all:
                imageAdapter.selectAll();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
