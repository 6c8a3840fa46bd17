/*
 * Shows the files in two hidden folders as a grid of thumbnails and lets the user move chosen ones
 * back out to their earlier folders. The folder paths come from PhotosSelectionActivity.hideImage
 * and VidiosSelectionActivity.hideVideo. GetHiddenPhotos lists both folders off the UI thread into
 * photosPaths and then builds an ImageAdapter over that list. A long press turns on selection
 * mode, taps then toggle per-position flags in the adapter, and the add menu item or the
 * action-mode unlock item passes the checked paths to UnlockPhotos. UnlockPhotos renames each file
 * into the folder recorded for it in ImageManager or VideoManager, adds it to MediaStore and calls
 * init to reload the grid.
 */
package com.veldaren.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.view.ActionMode;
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
import com.veldaren.MyApplication;
import com.veldaren.R;
import com.veldaren.databasemanager.ImageManager;
import com.veldaren.databasemanager.VideoManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

public class PhotoLockedActivity extends AppCompatActivity {
    /**
     * Set by a long press on a tile; while true, taps toggle checks instead of opening the
     * full-screen view. It is cleared when the last check is removed or when the add item starts
     * an unlock.
     */
    public boolean enableSelectionMode = false;
    /**
     * init replaces this with a new list before each scan, so a reload never appends to the
     * previous entries; the adapter wraps this same list object.
     */
    ArrayList<String> photosPaths;
    ImageAdapter imageAdapter;
    /**
     * Kept from onCreateOptionsMenu; addButtonClicked and the tile listeners change the add item's
     * icon through it, so they need the menu to exist already.
     */
    private Menu mOptionsMenu;
    GridView gridView;
    /**
     * Created in UnlockPhotos.onPreExecute and then updated and dismissed by that task's later
     * callbacks.
     */
    ProgressDialog loading = null;
    Tracker mTracker;
    private ActionMode mActionMode;
    /**
     * Static so another screen can set it; onStart then reloads the grid once and clears it.
     */
    public static boolean isRefresh = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_locked);
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar =getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Photo Vault");
        }
        // Cleared here because init below already loads a fresh list.
        isRefresh = false;
        init();
    }


    /**
     * Starts a new background scan; the grid keeps its old adapter until onPostExecute sets the
     * new one. Each call also sets the FAB listener again, replacing the earlier one.
     */
    public void init(){
            gridView = (GridView) findViewById(R.id.gridview);
            photosPaths = new ArrayList<String>();
            new GetHiddenPhotos().execute();

        FloatingActionButton floatingActionButton=(FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PhotoLockedActivity.this,PhotoVidioSelectionActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The add item has two roles: in selection mode it unlocks the checked items, otherwise it
     * opens the picker screen.
     */
    public void addButtonClicked(){
        if (enableSelectionMode){
            onUnlockClicked();
            // Selection mode ends even when nothing was checked and only the toast was shown.
            enableSelectionMode = false;
            // The transparent color as icon makes the item look empty again, which marks that
            // selection mode is over.
            mOptionsMenu.findItem(R.id.add).setIcon(android.R.color.transparent);

        }else{
            Intent intent=new Intent(this,PhotoVidioSelectionActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Reload the list when another screen has asked for a refresh
        if (isRefresh){
            init();
            isRefresh =false;
        }
    }


    /**
     * Does nothing until the first scan has finished and created imageAdapter.
     */
    public void onUnlockClicked(){
        if (imageAdapter != null) {
            ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
            // With no checks the user only gets a toast and no task is started.
            if(mTempArry.size()>0){
                new UnlockPhotos(mTempArry).execute();
            } else {
                Toast.makeText(this,"Select at least one photo",Toast.LENGTH_LONG).show();
            }

        }

    }
    /**
     * Makes the folder along with any missing parents. Failure is only printed, so the caller
     * carries on, and the rename that follows then fails and the file stays hidden.
     */
    public void createdir(String dirpath){
        File dir = new File(dirpath);

        // If the path exists as a plain file, mkdirs returns false and the "not created" message
        // is printed.
        if (!dir.exists() || !dir.isDirectory()) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        mOptionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Home closes the screen, add is handed to addButtonClicked, and any other item goes to
        // the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.add:addButtonClicked();
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }
    /**
     * Contextual action bar with the menu_lock menu; its unlock item runs the same unlock path as
     * the add item in selection mode.
     */
    class ActionBarCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Select Items");
            // The subtitle is fixed and does not follow the number of checked items.
            mode.setSubtitle("One item selected");
            mode.getMenuInflater().inflate(R.menu.menu_lock, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;

        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;
            switch (item.getItemId()){
                // The action mode is closed right after the unlock task starts, and the field is
                // cleared so no stale mode is kept.
                case R.id.unlock:{
                    onUnlockClicked();
                    mode.finish();
                    mActionMode = null;
                    result = true;
                }

            }
            // Stays false for any other item, so the click is reported as not handled.
            return result;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A screen-view hit is sent on every resume, including returns from the full-screen view.
        mTracker.setScreenName("PhotoLocked");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public class GetHiddenPhotos extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Photos are added first, then videos, each in listFiles order, which the platform does
         * not promise to be sorted. listFiles gives null for a missing folder or a path that is
         * not a folder, and the null checks turn that into no entries.
         */
        @Override
        protected Void doInBackground(Void... params) {
            File filePhoto = new File(PhotosSelectionActivity.hideImage);
            File[] photolist = filePhoto.listFiles();
            if(photolist!=null){
                for (int i = 0; i < photolist.length; i++)
                {
                    File subfile = photolist[i];

                    photosPaths.add(subfile.getPath());
                    Log.d("PhotoPath:",subfile.getPath());
                }
            }

            File fileVideo = new File(VidiosSelectionActivity.hideVideo);
            File[] videolist = fileVideo.listFiles();
            if(videolist!=null){
                for (int i = 0; i < videolist.length; i++)
                {
                    File subfile = videolist[i];

                    photosPaths.add(subfile.getPath());
                    Log.d("VideoPath:",subfile.getPath());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Built on the UI thread once the list is complete, so the grid never sees the list
            // half filled.
            imageAdapter = new ImageAdapter(PhotoLockedActivity.this,R.layout.imagegrid,photosPaths);
            gridView.setAdapter(imageAdapter);
        }

    }
    /**
     * Works on a snapshot of the checked paths taken when the unlock was requested.
     */
    public class UnlockPhotos extends AsyncTask<Void, String, Void> {

        ArrayList<String> mTempArry;
         public UnlockPhotos(ArrayList<String> mTempArry){
             this.mTempArry=mTempArry;
         }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = new ProgressDialog(PhotoLockedActivity.this);
                loading.setMessage("Unhiding photos... ");
                loading.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The total is used only in the progress text: the second success out of five selected
            // shows "2/5".
            int totalFilesToMove=mTempArry.size();
            int filesmoved=0;
            ImageManager imgdb = new ImageManager(PhotoLockedActivity.this);
            VideoManager videodb = new VideoManager(PhotoLockedActivity.this);
            for (int i = 0; i < mTempArry.size(); i++) {
                File fileInVault = new File(mTempArry.get(i));

                // The text after the last dot. A name with no dot yields the whole name, because
                // lastIndexOf gives -1 and the substring starts at 0, so such a file is handled as
                // a video. "a.JPG" yields "JPG", which matches because the tests ignore case.
                String extension=fileInVault.getName().substring(fileInVault.getName().lastIndexOf('.')+1);
                String originalPath="";
                Log.e("PhotoLocked","extension:"+extension);
                if(extension.equalsIgnoreCase("jpg")||extension.equalsIgnoreCase("png")||extension.equalsIgnoreCase("bmp")||extension.equalsIgnoreCase("gif")
                        ||extension.equalsIgnoreCase("webp")||extension.equalsIgnoreCase("jpeg")){
                    // The stored original path is looked up by the file's current name in the
                    // vault.
                    originalPath=imgdb.originalPath(fileInVault.getName());
                }else{
                    originalPath=videodb.originalPath(fileInVault.getName());
                }
                String path;
                // With a stored path the target is that path's parent folder; with none the file
                // goes to the external storage root. For "/sdcard/DCIM/Camera/a.jpg" the target is
                // "/sdcard/DCIM/Camera", and the vault name is added to it.
                if (!TextUtils.isEmpty(originalPath)) {
                    File f=new File(originalPath);
                    path=f.getParent();
                }else{
                    path= Environment.getExternalStorageDirectory().getPath();
                }

                createdir(path);

                // The file keeps its current name in the target folder. If a file of that name is
                // already there or renameTo fails, the file stays hidden, is not counted and its
                // database entry is kept.
                File newFile = new File(path + "/" + fileInVault.getName());
                if (!newFile.exists() && fileInVault.renameTo(newFile)) {

                    if(extension.equalsIgnoreCase("jpg")||extension.equalsIgnoreCase("png")||extension.equalsIgnoreCase("bmp")||extension.equalsIgnoreCase("gif")
                            ||extension.equalsIgnoreCase("webp")||extension.equalsIgnoreCase("jpeg")) {
                        // The moved file is added to MediaStore by path, with its modification
                        // time in milliseconds as the taken date.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, newFile.getPath());
                        values.put(MediaStore.Images.Media.DATE_TAKEN, newFile.lastModified());
                        PhotoLockedActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        PhotoLockedActivity.this.getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);
                        filesmoved++;
                        // Progress is published only after a successful move, so the count shows
                        // successes, not attempts.
                        publishProgress(filesmoved+"/" +totalFilesToMove);

                        // The database row is removed only after the move has succeeded, so a file
                        // that stays hidden keeps its record.
                        imgdb.deletePath(fileInVault.getName());
                    }else{
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, newFile.getPath());
                        values.put(MediaStore.Video.Media.DATE_TAKEN, newFile.lastModified());
                        PhotoLockedActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                        PhotoLockedActivity.this.getContentResolver().notifyChange(Uri.parse("file://"+ newFile.getPath()), null);

                        filesmoved++;
                        publishProgress(filesmoved+"/" +totalFilesToMove);

                        videodb.deletePath(fileInVault.getName());
                    }

                }

            }
            // Both managers are closed once, after every item has been tried.
            imgdb.closeDB();
            videodb.closeDB();
            // On KitKat and newer a file-scan broadcast is sent for the storage root. Older
            // versions get a media-mounted broadcast for the same root instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);


                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                PhotoLockedActivity.this.sendBroadcast(mediaScanIntent);
            } else {
                PhotoLockedActivity.this.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "moved/total" text from doInBackground, for example "2/5".
            loading.setMessage(values[0]+" Unhiding photos or Videos ... ");
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Any exception from checking or dismissing the dialog is swallowed so the reload
                // below still runs.
                if (loading.isShowing()){
                    loading.dismiss();
                }
            } catch (Exception e) {
            }
           // The rescan drops the moved files from the grid. The new adapter starts with no
           // checks, because its flag array is new.
           init();
            Toast.makeText(PhotoLockedActivity.this,"Photos or Videos unhidden done",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Checks are stored by position in booleanArray, not by path, so they stay correct only while
     * mList keeps its order.
     */
    public class ImageAdapter extends ArrayAdapter<String> {
        LayoutInflater mInflater;
        Context mContext;
        SparseBooleanArray booleanArray;
        ArrayList<String> mList;
        public ImageAdapter(Context c,int resourceId,ArrayList<String> list) {
            super(c, resourceId, list);


            mContext = c;
            mInflater = LayoutInflater.from(mContext);
            booleanArray = new SparseBooleanArray();
            mList = list;
        }
        /**
         * Walks every position and returns the checked paths in list order; it returns an empty
         * list when nothing is checked.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<String>();

            for (int i=0; i<mList.size(); i++) {
                if(booleanArray.get(i)) {
                    mTempArry.add(mList.get(i));
                }
            }

            return mTempArry;
        }
        /**
         * Starts counting at 1, so it returns the number of checked items plus one: two checks
         * give 3. getCheckedCountForTextView starts at 0 and gives the plain count.
         */
        public Integer getCheckedcounts() {
            Integer in = 1;
            for (int i=0; i<mList.size(); i++) {
                if(booleanArray.get(i)) {

                    in++;
                }
            }
            return in;
        }
        public Integer getCheckedCountForTextView() {
            Integer in = 0;
            for (int i=0; i<mList.size(); i++) {
                if(booleanArray.get(i)) {
                    in++;
                }
            }
            return in ;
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
            // A new tile is inflated only when there is no view to reuse; its child views are
            // cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.imagegrid, null);
                holder = new ViewHolder();

                holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
                holder.mCheckBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.videoIndicator=(ImageView) convertView.findViewById(R.id.videoIndicator);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path=mList.get(position);
            try{
                // The same extension rule as the unlock task: any name not ending in one of the
                // six image types gets the video badge.
                String extension=path.substring(path.lastIndexOf('.')+1);
                if(extension.equalsIgnoreCase("jpg")||extension.equalsIgnoreCase("png")||extension.equalsIgnoreCase("bmp")||extension.equalsIgnoreCase("gif")
                        ||extension.equalsIgnoreCase("webp")||extension.equalsIgnoreCase("jpeg")){
                    holder.videoIndicator.setVisibility(View.GONE);
                }else{
                    holder.videoIndicator.setVisibility(View.VISIBLE);
                }
                Glide.with(getApplicationContext()).load("file://"+path)
                        .placeholder(R.drawable.background_drawable)
                        .fitCenter()
                        .into(holder.thumbnailImageView);
            }catch (Exception e){
                e.printStackTrace();
            }


            // The check mark is set from the flag on every bind, because a reused view may still
            // show the state of another position.
            boolean checkState = booleanArray.get(position);
            if(checkState) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enableSelectionMode) {
                        ImageButton btn = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
                        // The flag is read again on each click rather than captured at bind time,
                        // so repeated taps keep toggling.
                        boolean checkState1 = booleanArray.get(position);
                        if (checkState1)
                            btn.setVisibility(View.GONE);

                        if (!checkState1)
                            btn.setVisibility(View.VISIBLE);

                        booleanArray.put(position, !checkState1);

                        int r = getCheckedCountForTextView();

                        // Removing the last check leaves selection mode and clears the unlock
                        // icon.
                        if (r == 0) {
                            enableSelectionMode = false;
                            mOptionsMenu.findItem(R.id.add).setIcon(android.R.color.transparent);
                        }
                    } else {
                        // Outside selection mode the whole path list and the tapped position go to
                        // the full-screen view, started with request code 1.
                        Intent intent = new Intent(mContext, FullScreenViewActivity.class);
                        intent.putExtra("MediaObjects", mList);
                        intent.putExtra("Position", position);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            // A long press turns on selection mode and shows the unlock icon. It then runs the
            // click handler, so the pressed tile is toggled at once.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    enableSelectionMode = true;
                    mOptionsMenu.findItem(R.id.add).setIcon(R.drawable.ic_unlock);

                    v.performClick();
                    return false;
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the three child views of a tile so getView avoids repeated findViewById calls on
     * reused views.
     */
    static class ViewHolder
    {

        ImageView thumbnailImageView;
        ImageView videoIndicator;
        ImageButton mCheckBox;

    }

}
