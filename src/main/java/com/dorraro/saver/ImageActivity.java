/*
 * Full-screen swipe viewer for a list of image files passed in the launching intent. It opens on
 * the given position, loads the shared banner ad, and pages through zoomable TouchImageViews. Any
 * scroll or scroll-state change resets the zoom of the page the adapter last marked as shown.
 */
package com.dorraro.saver;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eftimoff.viewpagertransformers.RotateDownTransformer;
import com.google.android.gms.ads.AdView;
import com.dorraro.saver.models.FileModel;
import com.dorraro.saver.views.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ImageActivity extends ActivityBase {

    ViewPager mPager;
    TouchImageAdapter mAdapter;
    ArrayList<FileModel> fileModelList = new ArrayList<>();
    int position = 0;
    static final int ITEMS = 10;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature and fullscreen flags are set before setContentView, because a
        // window feature cannot be requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_videos);

        // Expects an ArrayList of FileModel under "list" and an index under "position", defaulting
        // to 0.
        fileModelList = (ArrayList<FileModel>) getIntent().getSerializableExtra("list");
        position = getIntent().getIntExtra("position", 0);

        mAdView = findViewById(R.id.adView);
        // adRequest is built in ActivityBase.onCreate, so it is ready here.
        mAdView.loadAd(adRequest);

        mAdapter = new TouchImageAdapter(this, fileModelList, position);
        mPager = findViewById(R.id.pager);
        mPager.setPageTransformer(true, new RotateDownTransformer());
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(position);
        mPager.setOffscreenPageLimit(0);
        // Both callbacks reset zoom, so a zoomed page is reset as soon as the user starts or keeps
        // swiping.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mAdapter.callReset();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mAdapter.callReset();
            }
        });

    }


    /**
     * Builds one TouchImageView per page from each FileModel path and tracks the shown page in img
     * so callReset can target it.
     */
    static class TouchImageAdapter extends PagerAdapter {

        Context context;
        ArrayList<FileModel> fileModelsList = new ArrayList<>();
        int position = 0;
        /**
         * Holds the view of the shown page, set by setPrimaryItem after each page change.
         */
        TouchImageView img;

        public TouchImageAdapter(Context context, ArrayList<FileModel> fileModelsList, int position) {
            this.context = context;
            this.fileModelsList = fileModelsList;
            this.position = position;
        }


        @Override
        public int getCount() {
            return fileModelsList.size();
        }

        /**
         * Does nothing before the first page exists, when img is still null.
         */
        public void callReset() {
            if (img != null)
                img.resetZoom();
        }

        @Override
        public View instantiateItem(ViewGroup view, int position) {
            // img briefly points at this newly built page, which may be an offscreen neighbour,
            // until setPrimaryItem sets it back to the shown page.
            this.img = new TouchImageView(view.getContext());
            // Loads the image straight from the file path as a file URI; each page gets a fresh
            // view, and destroyItem removes it.
            File file = new File(fileModelsList.get(position).getPath());
            this.img.setImageURI(Uri.fromFile(file));
            view.addView(this.img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return this.img;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so the cast holds.
            this.img = (TouchImageView) object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, so a view matches only the object it was returned as.
            return view == object;
        }

    }


}
