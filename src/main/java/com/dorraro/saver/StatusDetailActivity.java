/*
 * Shows a full-screen, swipeable pager of status images and videos passed in through the launching
 * Intent, starting at a given index. It also shows a banner ad and an exit interstitial, each
 * gated by a time stored in prefManager. onCreate reads the list, decides whether to load the
 * banner, builds the pager and its page listener, and starts the interstitial load. Paging tells
 * the fragment on the selected page it became visible and its immediate neighbours they became
 * hidden. Back first shows a loaded interstitial, whose callbacks then finish the activity;
 * without one, back behaves normally.
 */
package com.dorraro.saver;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eftimoff.viewpagertransformers.RotateDownTransformer;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorraro.saver.fragments.ImageViewFragment;
import com.dorraro.saver.fragments.VideoViewFragment;
import com.dorraro.saver.listeners.FragmentInterfaceDetails;
import com.dorraro.saver.models.FileModel;
import com.dorraro.saver.util.AppConstant;

import java.util.ArrayList;

public class StatusDetailActivity extends ActivityBase {

    private static final String TAG = "StatusDetailActivity";
    ArrayList<FileModel> fileModelList = new ArrayList<>();
    int position = 0;
    static final int ITEMS = 10;
    ViewPager mPager;
    MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the platform throws; the flag
        // hides the status bar for full-screen viewing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videos);
        // The "list" extra must hold an ArrayList of FileModel, and the AppConstant.position extra
        // picks the starting page, defaulting to the first.
        fileModelList = (ArrayList<FileModel>) getIntent().getSerializableExtra("list");
        position = getIntent().getIntExtra(AppConstant.position, 0);
        FirebaseAnalytics.getInstance(this).setCurrentScreen(StatusDetailActivity.this, TAG, StatusDetailActivity.class.getName());
        ImageView mBack = findViewById(R.id.mBack);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mAdView = findViewById(R.id.adView);

        long now = System.currentTimeMillis();
        // A stored value of 0 means no stamp yet; otherwise the banner is skipped until ONE_DAY
        // milliseconds have passed since the stamp.
        long lastBannerLoaded = prefManager.getStatusDetailBannerLoadTime();
        // The time is only stored on open or click, so until then it stays 0 and the banner loads
        // on every visit.
        if (lastBannerLoaded == 0 || now > (lastBannerLoaded + AppConstant.ONE_DAY)) {
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG, "onAdLoaded() called 2");

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.d(TAG, "onAdOpened() called 2");
                    // Stamping here starts the one-day gap. The view is then destroyed and the
                    // field nulled, which is why both ad callbacks, onResume, onPause and
                    // onDestroy null-check mAdView.
                    if (mAdView == null) return;
                    prefManager.setStatusDetailBannerLoadTime(System.currentTimeMillis());
                    mAdView.setEnabled(false);
                    mAdView.destroy();
                    mAdView.setVisibility(View.GONE);
                    mAdView = null;
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.d(TAG, "onAdClicked() called 2");
                    if (mAdView == null) return;
                    prefManager.setStatusDetailBannerLoadTime(System.currentTimeMillis());
                    mAdView.setEnabled(false);
                    mAdView.destroy();
                    mAdView.setVisibility(View.GONE);
                    mAdView = null;
                }
            });
        } else {
            // Within the gap the banner is only hidden, and mAdView still holds it, so the
            // lifecycle methods below still pause, resume and destroy it.
            mAdView.setVisibility(View.GONE);
        }
        mPager = findViewById(R.id.pager);
        // The adapter keeps a reference to fileModelList itself. setCurrentItem runs before the
        // listener is added, so the first page never gets an onPageSelected call.
        mAdapter = new MyAdapter(getSupportFragmentManager(), fileModelList, position);
        mPager.setPageTransformer(true, new RotateDownTransformer());
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(position);

        loadInterstitialAd();
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Bounds use the pager's current item while indices use the callback's position;
                // for a count of 5, position 0 hides only page 1 and position 4 hides only page 3.
                // instantiateItem returns the fragment already attached at that index or creates
                // one, and the casts require every page fragment to implement
                // FragmentInterfaceDetails.
                if (mPager.getCurrentItem() < mAdapter.getCount() - 1) {
                    FragmentInterfaceDetails imageViewFragment = (FragmentInterfaceDetails) mAdapter.instantiateItem(mPager, position + 1);
                    if (imageViewFragment != null) {
                        imageViewFragment.fragmentBecameHide();
                    }
                }
                if (mPager.getCurrentItem() > 0) {
                    FragmentInterfaceDetails imageViewFragment = (FragmentInterfaceDetails) mAdapter.instantiateItem(mPager, position - 1);
                    if (imageViewFragment != null) {
                        imageViewFragment.fragmentBecameHide();
                    }
                }


                FragmentInterfaceDetails fragment = (FragmentInterfaceDetails) mAdapter.instantiateItem(mPager, position);
                if (fragment != null) {
                    fragment.fragmentBecameVisible();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Stands in for the first onPageSelected that never fires: after 300 ms the starting page,
        // read from the position field, is told it became visible. Any exception, such as a failed
        // cast, is only printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentInterfaceDetails fragment = (FragmentInterfaceDetails) mAdapter.instantiateItem(mPager, position);
                    if (fragment != null) {
                        fragment.fragmentBecameVisible();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }, 300);
    }

    /**
     * Loads only when no stamp exists or more than 3600 * 1000 = 3,600,000 ms, one hour, has
     * passed since showInterstitialAd last stamped. With a stamp at time T, a visit at T plus 59
     * minutes skips and one at T plus 61 minutes loads.
     */
    private void loadInterstitialAd() {
        long now = System.currentTimeMillis();
        long lastInterstitialLoaded = prefManager.getStatusInterLoadTime();
        if (lastInterstitialLoaded == 0 || now > (lastInterstitialLoaded + 3600 * 1000)) {
            Log.d(TAG, "loadInterstitialAd() called");
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.interstitial_detail_id), adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // adInterstitialAd stays null until
                            // an ad is loaded.
                            adInterstitialAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(TAG, loadAdError.getMessage());
                            // Clearing the field on failure keeps onBackPressed on the normal back
                            // path.
                            adInterstitialAd = null;
                        }
                    });
        } else {
            Log.d(TAG, "loadInterstitialAd() skipped");
        }
    }

    InterstitialAd adInterstitialAd;
    AdView mAdView;

    /**
     * Called only from onBackPressed after a null check. The stamp is written before show, so the
     * one-hour gap starts even if showing fails. Both the shown and the failed callbacks finish
     * the activity; dismissal only logs, because finish was already called when the ad showed.
     */
    private void showInterstitialAd() {
        prefManager.setStatusInterLoadTime(System.currentTimeMillis());
        adInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "The ad was dismissed.");

            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "The ad failed to show.");
                finish();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Nulls the field so a later back press does not try to show this ad again.
                adInterstitialAd = null;
                Log.d(TAG, "The ad was shown.");
                finish();
            }
        });
        adInterstitialAd.show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass pause, mirroring onResume, where it resumes
        // after the superclass.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mAdView is null here if onAdOpened or onAdClicked already destroyed the banner, so it is
        // not destroyed twice.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * FragmentStatePagerAdapter drops off-screen fragments and keeps only their saved state, so
     * onPageSelected fetches pages through instantiateItem each time rather than holding them.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the current page reach RESUMED.
     */
    public static class MyAdapter extends FragmentStatePagerAdapter {

        ArrayList<FileModel> fileModels;

        public MyAdapter(FragmentManager fm, ArrayList<FileModel> fileModels, int currentPosition) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fileModels = fileModels;

        }

        @Override
        public int getCount() {
            return fileModels.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each item's isVideo flag picks a video or image fragment built from that FileModel.
            if (fileModels.get(position).isVideo()) {
                return VideoViewFragment.newInstance(fileModels.get(position));
            } else {
                return ImageViewFragment.newInstance(fileModels.get(position));
            }
        }

    }

    @Override
    public void onBackPressed() {
        // With a loaded interstitial, back shows it instead of leaving, and the ad callbacks call
        // finish.
        if (adInterstitialAd != null) {
            showInterstitialAd();
        } else super.onBackPressed();
    }
}
