package com.dorraro.saver.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorraro.saver.R;
import com.dorraro.saver.fragments.AudioFragment;
import com.dorraro.saver.fragments.ImageFragment;
import com.dorraro.saver.fragments.SavedFragment;
import com.dorraro.saver.fragments.VideoFragment;

/**
 * The main screen's four list pages, in tab order: images, videos, saved, audio. Each page is a
 * FragmentVisibleListener, so the host can reload the page that a tab selects.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.Image, R.string.Video, R.string.Saved, R.string.Audio};
    private final Context context;

    public MyFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ImageFragment();
            case 1:
                return new VideoFragment();
            case 2:
                return new SavedFragment();
            default:
                return new AudioFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
