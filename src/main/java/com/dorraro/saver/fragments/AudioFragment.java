/*
 * Shows saved audio files as a one-column list. The list reloads through onFragmentVisible when
 * the view is created, on every resume, on swipe-to-refresh and after an item is deleted. Each
 * load subscribes to AppConstant.getRxSavedAudio, replaces fileModelList with the emitted list,
 * passes that list to the adapter and switches between the list and the empty layout. The fragment
 * is also the adapter's listener, so a tap indexes into the same fileModelList and opens that file
 * in an external player chosen by the user.
 */
package com.dorraro.saver.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorraro.saver.FragmentBase;
import com.dorraro.saver.R;
import com.dorraro.saver.adapters.AudioAdapter;
import com.dorraro.saver.listeners.FragmentVisibleListener;
import com.dorraro.saver.listeners.OnItemClickListener;
import com.dorraro.saver.models.FileModel;
import com.dorraro.saver.util.AppConstant;
import com.dorraro.saver.util.CommonFunctionsKt;

import java.io.File;
import java.util.ArrayList;

public class AudioFragment extends FragmentBase implements OnItemClickListener, FragmentVisibleListener {
    private static final String TAG = "AudioFragment";


    private AudioAdapter adapter;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mEmptyLayout;

    /**
     * Replaced rather than mutated on each load. It starts empty so the adapter has a non-null
     * list before the first emission arrives.
     */
    ArrayList<FileModel> fileModelList = new ArrayList<>();

    public AudioFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);

        mRefreshLayout = view.findViewById(R.id.mRefreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mEmptyLayout = view.findViewById(R.id.mEmptyLayout);

        firebaseAnalytics.setCurrentScreen(getActivity(),
                "AudioFragment", getString(R.string.app_name));

        // A span count of 1 turns the grid into a single-column list.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Passing this fragment as the listener sends onItemClicked and onItemDeleted from the
        // adapter back here.
        adapter = new AudioAdapter(getActivity(), fileModelList, AudioFragment.this);

        mRecyclerView.setAdapter(adapter);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onFragmentVisible();
            }
        });
        // Initial load. onResume also calls onFragmentVisible, so showing the fragment for the
        // first time starts two subscriptions in a row.
        onFragmentVisible();

        return view;
    }

    /**
     * Turns the spinner on, subscribes without keeping the subscription, and turns the spinner off
     * on both success and error. It uses the views found in onCreateView, so it must not run
     * before the view exists.
     */
    @Override
    public void onFragmentVisible() {

        // When the call comes from a swipe, the spinner is already running, so it is only switched
        // on for the other triggers.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }

        AppConstant.getRxSavedAudio(getActivity())
                .subscribe(fileModels -> {

                    // An empty emission hides the list and shows the empty layout. For example, 0
                    // files makes the list GONE and the empty layout VISIBLE, while 3 files do the
                    // reverse.
                    if (fileModels.size() > 0) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                    // The field and the adapter are updated together because onItemClicked reads
                    // fileModelList by adapter position.
                    fileModelList = fileModels;
                    adapter.refresh(fileModelList);

                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, throwable -> {
                    // The error path stops the spinner and logs, so the list and empty view keep
                    // their previous state.
                    mRefreshLayout.setRefreshing(false);
                    Log.e(TAG, "Saved Status: ", throwable);
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentVisible();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onItemClicked(int position) {

        // The position comes from the adapter and matches fileModelList only while that field is
        // the list last passed to refresh.
        File file = new File(fileModelList.get(position).getPath());

        Log.e(TAG, "onItemClicked:=> " + file.getAbsolutePath());

        Intent it = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri audioUri = FileProvider.getUriForFile(getActivity(),
                    "com.codegestures.status.saver.fileprovider", file);
            CommonFunctionsKt.printLog(TAG, audioUri.toString());
            it.setData(audioUri);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            it.setDataAndType(Uri.fromFile(file), "audio/*");
        }

        // Wrapping the intent in a chooser asks the user to pick a player on every tap instead of
        // using a default.
        startActivity(Intent.createChooser(it, "Play using.."));
    }

    @Override
    public void onItemDeleted(int position) {
        // Reloads the whole list instead of removing one row, so the position is not used.
        onFragmentVisible();
    }


}
