package com.veldaren.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veldaren.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Lists the MediaStore albums (bucket display names) that hold photos, then those that hold
 * videos. An album opens its selection screen; when that screen hides files, both vaults are asked
 * to reload and this screen closes.
 */
public class PhotoVidioSelectionActivity extends AppCompatActivity {

    ArrayList<String> albumNames = new ArrayList<>();
    ArrayList<String> labels = new ArrayList<>();
    /**
     * The selection screen each list position opens, in step with albumNames.
     */
    ArrayList<Class<?>> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_vidio_selection);
        addAlbums(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photos", PhotosSelectionActivity.class);
        addAlbums(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "videos", VidiosSelectionActivity.class);

        ListView listView = (ListView) findViewById(R.id.lv_albums);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoVidioSelectionActivity.this, screens.get(position));
                intent.putExtra("name", albumNames.get(position));
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Adds each album of the given media once, in name order.
     */
    private void addAlbums(Uri uri, String kind, Class<?> screen) {
        Cursor cursor = getContentResolver().query(uri, new String[]{"bucket_display_name"},
                null, null, "bucket_display_name");
        if (cursor == null) {
            return;
        }
        LinkedHashSet<String> names = new LinkedHashSet<>();
        while (cursor.moveToNext()) {
            if (cursor.getString(0) != null) {
                names.add(cursor.getString(0));
            }
        }
        cursor.close();
        for (String name : names) {
            albumNames.add(name);
            labels.add(name + " (" + kind + ")");
            screens.add(screen);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            PhotoLockedActivity.isRefresh = true;
            VidioLockedActivity.isRefresh = true;
            finish();
        }
    }
}
