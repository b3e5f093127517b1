/*
 * Base fragment that, on creation, gives subclasses a PrefManager and the FirebaseAnalytics
 * instance, both built from the host activity. These fields stay null until onCreate has run.
 */
package com.dorraro.saver;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorraro.saver.util.PrefManager;

public class FragmentBase extends Fragment {

    public FirebaseAnalytics firebaseAnalytics;
    public PrefManager prefManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(getActivity());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }


}
