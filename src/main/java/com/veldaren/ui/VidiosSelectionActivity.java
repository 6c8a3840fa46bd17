/*
 * Shows a grid of videos from one MediaStore bucket, named by the "name" intent extra, lets the
 * user tick some, and moves the ticked files into a dot-prefixed folder under external storage.
 * onCreate binds the toolbar and calls initPhoneVideos, which fills videosPaths and hands it to
 * VideoThumbAdapter; the adapter keeps tick state per grid position and shows or hides the options
 * toolbar. The lock menu item collects ticked paths, creates the target folder, then runs
 * LockAsync, which renames each file, removes its MediaStore row, records it through VideoManager,
 * triggers a media rescan and finishes with RESULT_OK. The select flag is shared by the adapter
 * and the menu handler and decides whether selectAll ticks or clears.
 */
package com.veldaren.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import com.bumptech.glide.Glide;
import com.veldaren.R;
import com.veldaren.databasemanager.VideoManager;

import java.io.File;
import java.util.ArrayList;

public class VidiosSelectionActivity extends AppCompatActivity {

    /**
     * Filled once from the query; the adapter holds this same list as mList, so a grid position
     * indexes straight into it.
     */
    ArrayList<String> videosPaths = new ArrayList<>();
    /**
     * Ends in a slash so a bare file name can be appended to form the target path; dot-prefixed
     * names are hidden by the usual file-listing convention.
     */
    public static final String hideVideo = Environment.getExternalStorageDirectory() + "/.SecretData/.Videos/";
    VideoThumbAdapter imageAdapter;
    Toolbar toolbar;
    GridView gridView;
    Toolbar toolbarOptions;
    /**
     * True means the next selectAll ticks every item; selectAll flips it, and the home action
     * forces it to false.
     */
    boolean select = true;
    private ImageView tbBack;
    /**
     * Created in onPreExecute, then updated and dismissed by LockAsync on the UI thread.
     */
    ProgressDialog loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidios_selection);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarOptions = (Toolbar) findViewById(R.id.toolbar_options);
        tbBack = (ImageView) findViewById(R.id.tbBack);

        tbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The options toolbar becomes the action bar, so the menu items and home arrow live on it
        // and disappear whenever it is set to GONE.
        setSupportActionBar(toolbarOptions);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Select Video");
        }
        gridView = (GridView) findViewById(R.id.gridview);
        // A missing extra passes null, and String.valueOf turns that into the text "null", so the
        // query then looks for a bucket with that literal name.
        initPhoneVideos(getIntent().getStringExtra("name"));
    }

    private void initPhoneVideos(String bucketName) {
        try {
            // Only the file path and id are projected; rows come back newest first by date taken.
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // Uri
                    new String[]{
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media._ID,
                    }, // Projection
                    "bucket_display_name = ?", // Selection
                    new String[]{String.valueOf(bucketName)}, // Selection args.
                    "datetaken DESC"); // Sort order.
            if (cursor != null) {
                // Rows are read in cursor order, so grid positions follow the newest-first sort.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    try {
                        videosPaths.add(videoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                cursor.close();
                // The adapter is only built when the query returns a cursor; otherwise
                // imageAdapter stays null and onLockClicked does nothing.
                imageAdapter = new VideoThumbAdapter(this, R.layout.imagegrid, videosPaths);
                gridView.setAdapter(imageAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLockClicked() {
        if (imageAdapter != null) {
            ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
            if (mTempArry.size() > 0) {
                // The folder must exist before the task starts, because each rename targets a path
                // inside it.
                createImageDir();
                new LockAsync(mTempArry).execute();
            } else {
                Toast.makeText(this, "Select at least one file", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates the hidden folder and any missing parents only when no directory is there yet; an
     * existing one is left as is.
     */
    public void createImageDir() {
        File dir = new File(hideVideo);
        if (dir.exists() && dir.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the selected files on a background thread while the dialog shows a running count, then
     * closes the activity.
     */
    public class LockAsync extends AsyncTask<Void, String, Void> {

        ArrayList<String> mTempArry;

        public LockAsync(ArrayList<String> mTempArry) {
            this.mTempArry = mTempArry;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            try {
                loading = new ProgressDialog(VidiosSelectionActivity.this);
                loading.setMessage("Hiding photos... ");
                loading.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The total counts every selected path but filesmoved counts only successful moves, so
            // with 5 selected and 2 skipped the last message reads "3/5".
            int totalFilesToMove = mTempArry.size();
            int filesmoved = 0;
            VideoManager videoManager = new VideoManager(VidiosSelectionActivity.this);
            for (int i = 0; i < mTempArry.size(); i++) {
                File fileinDirectory = new File(mTempArry.get(i));
                // Only the file name is kept, so a file whose name is already hidden, from another
                // folder, stays where it is rather than replace the hidden one.
                File newFile = new File(hideVideo + fileinDirectory.getName());
                // The existence check short-circuits, so no rename is tried onto an existing file;
                // renameTo also returns false when the move fails, and then the file stays where
                // it was.
                boolean moved = !newFile.exists() && fileinDirectory.renameTo(newFile);
                if (moved) {
                    Log.d("file moved", "true " + newFile.getPath());

                    try {
                        // The MediaStore row is deleted by the old path so galleries stop listing
                        // the moved file, and VideoManager stores its name with the path it was
                        // moved from.
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{fileinDirectory.getPath()});
                        videoManager.insertVideo(fileinDirectory.getName(), fileinDirectory.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Counted even when the delete or insert throws, because the file itself has
                    // already moved.
                    filesmoved++;
                    publishProgress(filesmoved + "/" + totalFilesToMove);
                }
            }
            // The database is closed only after the loop, so one VideoManager serves every insert.
            videoManager.closeDB();
            // Asks for a rescan of the whole external storage root so media listings reflect the
            // moves; older platform versions get a media-mounted broadcast with the same root
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows, for example, "3/7  Hiding videos... " after the third successful move.
            loading.setMessage(values[0] + "  Hiding videos... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {

            }
            // The result is set before finish so the caller receives RESULT_OK, even when no file
            // could be moved.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Caches the child views of one grid cell so a recycled cell skips repeated findViewById
     * calls.
     */
    static class ViewHolder {
        ImageView thumbnailImageView;
        ImageButton mCheckBox;
        ImageView videoIndicator;
        ImageView selectedVideo;
    }

    /**
     * Binds each path to a thumbnail cell and keeps which positions are ticked, keyed by position
     * rather than by path.
     */
    public class VideoThumbAdapter extends ArrayAdapter<String> {

        Context mContext;
        LayoutInflater mInflater;
        ArrayList<String> mList;
        /**
         * Keys are grid positions; a position never written reads as false, meaning unticked.
         */
        SparseBooleanArray booleanArray;

        public VideoThumbAdapter(Context context, int resourceId, ArrayList<String> imageList) {
            super(context, resourceId, imageList);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            this.mList = imageList;
            booleanArray = new SparseBooleanArray();
        }


        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Walks the list in order, so with four items and positions 1 and 3 ticked it returns
         * those two paths in that order.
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
         * Ticks every position on one call and clears them all on the next, redrawing the grid
         * each time.
         */
        public void selectAll() {
            if (select) {
                for (int i = 0; i < mList.size(); i++) {
                    booleanArray.put(i, true);
                }
                notifyDataSetChanged();
                select = false;
            } else {
                for (int i = 0; i < mList.size(); i++) {
                    booleanArray.put(i, false);
                }
                notifyDataSetChanged();
                select = true;
                // Clearing also hides the options toolbar; the ticking branch leaves its
                // visibility alone.
                toolbarOptions.setVisibility(View.GONE);
            }

        }

        /**
         * Starts at 1, so with two positions ticked it returns 3.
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
         * Plain number of ticked positions; the click handler uses a zero result to hide the
         * toolbar.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when no recycled view is offered; otherwise its cached
            // holder is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.imagegrid, null);
                holder = new ViewHolder();
                holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
                holder.mCheckBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.videoIndicator = (ImageView) convertView.findViewById(R.id.videoIndicator);
                holder.selectedVideo = (ImageView) convertView.findViewById(R.id.rl_selected_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path = mList.get(position);

            // Glide loads a frame from the local file, shows the placeholder drawable meanwhile,
            // and fits the image to the cell.
            Glide.with(mContext).load("file://" + path).placeholder(R.drawable.background_drawable).fitCenter().into(holder.thumbnailImageView);
            holder.videoIndicator.setVisibility(View.VISIBLE);

            // Tick visibility is set again on every bind, because a recycled cell still shows the
            // state of the position it held before.
            boolean check_state = booleanArray.get(position);
            if (check_state) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.selectedVideo.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
                holder.selectedVideo.setVisibility(View.GONE);
            }

            // A fresh listener is attached on each bind so it captures this cell's current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean checked = booleanArray.get(position);
                    // The overlay views are looked up from the clicked cell itself instead of the
                    // holder.
                    ImageView selectedView = (ImageView) v.findViewById(R.id.rl_selected_image);
                    ImageButton btn = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);

                    if (checked) {
                        btn.setVisibility(View.GONE);
                        selectedView.setVisibility(View.GONE);
                    }
                    if (!checked) {
                        btn.setVisibility(View.VISIBLE);
                        selectedView.setVisibility(View.VISIBLE);
                        toolbarOptions.setVisibility(View.VISIBLE);
                    }
                    // The toggled state is stored after the views change, and the recount then
                    // hides the toolbar once the last tick is removed.
                    booleanArray.put(position, !checked);
                    int count = getCheckedCountForTextView();
                    if (count == 0) {
                        toolbarOptions.setVisibility(View.GONE);
                    }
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
            // Forcing select to false makes selectAll take its clearing branch, so the home arrow
            // unticks everything and hides the toolbar.
            case android.R.id.home:
                toolbarOptions.setVisibility(View.GONE);
                select = false;
                imageAdapter.selectAll();
                break;
            case R.id.lock:
                onLockClicked();
                break;
            case R.id.select_all:
                // Alternates between ticking all and clearing all, depending on select.
                imageAdapter.selectAll();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Only defers to the default behaviour, which finishes the activity without a result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
