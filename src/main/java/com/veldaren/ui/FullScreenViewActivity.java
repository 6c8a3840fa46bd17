/*
 * Builds a ViewPager in code and sets it as the whole content view, backed by an inline
 * PagerAdapter over the path list from the intent. The adapter creates each page on demand as a
 * new ImageView that Glide fills from the path, and removes that view when the pager drops the
 * page. The page count follows the list's size, and the start page is chosen only once the adapter
 * is attached.
 */
package com.veldaren.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldaren.R;

import java.util.ArrayList;

/**
 * Pages through the files of the extra "MediaObjects", one image a page, starting at the extra
 * "Position".
 */
public class FullScreenViewActivity extends AppCompatActivity {

    ViewPager viewPager;
    ArrayList<String> mediaObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because getCount reads the list's size with no null check.
        mediaObjects = getIntent().getStringArrayListExtra("MediaObjects");
        viewPager = new ViewPager(this);
        setContentView(viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mediaObjects.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // its key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(FullScreenViewActivity.this);
                Glide.with(FullScreenViewActivity.this).load("file://" + mediaObjects.get(position))
                        .placeholder(R.drawable.background_drawable).fitCenter().into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the ImageView that instantiateItem returned, so this cast holds.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps a position past the last page to the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("Position", 0));
    }
}
