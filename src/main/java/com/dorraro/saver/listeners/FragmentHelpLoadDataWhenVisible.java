/*
 * Base fragment that calls loadData when it becomes visible to the user and stopLoading when
 * hidden, driven by the user-visible hint a pager sets.
 */
package com.dorraro.saver.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class FragmentHelpLoadDataWhenVisible extends Fragment {

    public abstract void loadData();

    public abstract void stopLoading();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getUserVisibleHint()) {
            loadData();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before the fragment is resumed, hint changes are ignored; onCreateView covers the first
        // load instead.
        if (isResumed()) {
            // here we trigger refresh
            if (isVisibleToUser) {
                loadData();
            } else {
                stopLoading();
            }
        }
    }
}
