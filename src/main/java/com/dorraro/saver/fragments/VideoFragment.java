/*
 * Shows WhatsApp status videos in a two-column grid and offers a button that opens WhatsApp when
 * the grid is empty. It matches ImageFragment except that it calls AppConstant.getRxStatus with
 * true and gives the adapter the "video" mode. Loads run on view creation, on resume, on swipe and
 * after a delete, and each one replaces fileModelList and the adapter's data together. A tap
 * passes the list and position to StatusDetailActivity.
 */
package com.dorraro.saver.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorraro.saver.FragmentBase;
import com.dorraro.saver.R;
import com.dorraro.saver.StatusDetailActivity;
import com.dorraro.saver.adapters.ImageAdapter;
import com.dorraro.saver.listeners.FragmentVisibleListener;
import com.dorraro.saver.listeners.OnItemClickListener;
import com.dorraro.saver.models.FileModel;
import com.dorraro.saver.util.AppConstant;

import java.util.ArrayList;

public class VideoFragment extends FragmentBase implements OnItemClickListener, FragmentVisibleListener {
    private static final String TAG = "VideoFragment";


    private ImageAdapter adapter;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView txtBtnOpenWhatsApp;
    private LinearLayout mEmptyLayout;

    /**
     * Replaced by each emission and starts empty so the adapter has a list from the beginning.
     */
    ArrayList<FileModel> fileModelList = new ArrayList<>();
    /**
     * Kept as a field here, but in this class it is only used while the view is being created.
     */
    GridLayoutManager gridLayoutManager;

    public VideoFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        Log.d(TAG, "onCreateView: ");

        mRefreshLayout = view.findViewById(R.id.mRefreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mEmptyLayout = view.findViewById(R.id.mEmptyLayout);

        txtBtnOpenWhatsApp = view.findViewById(R.id.txtBtnOpenWhatsApp);
        // The empty-state button launches WhatsApp.
        txtBtnOpenWhatsApp.setOnClickListener(view1 -> {
            openWhatsApp();
        });

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // The "video" mode string tells this adapter apart from the "image" and "save" instances.
        adapter = new ImageAdapter(getActivity(), fileModelList,
                VideoFragment.this, "video");

        mRecyclerView.setAdapter(adapter);

        firebaseAnalytics.setCurrentScreen(getActivity(),
                "VideoFragment", getString(R.string.app_name));


        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onFragmentVisible();
            }
        });
        // Initial load. onResume runs another one right after, on first display.
        onFragmentVisible();


        return view;
    }

    @Override
    public void onFragmentVisible() {

        // Skips switching the spinner on when a swipe has already started it.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }

        // The true flag is what separates this load from ImageFragment's call, which passes false.
        AppConstant.getRxStatus(getActivity(),true)
                .subscribe(fileModels -> {

                    // Zero videos hides the grid and shows the empty layout with the open-WhatsApp
                    // button.
                    if (fileModels.size() > 0) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Updated together with the adapter because onItemClicked relies on the two
                    // lists lining up by position.
                    fileModelList = fileModels;
                    Log.d(TAG, "onFragmentVisible: " + fileModelList.size());
                    adapter.refresh(fileModelList);

                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, throwable -> {
                    // The error path stops the spinner and logs, so the grid and empty view keep
                    // their previous state.
                    mRefreshLayout.setRefreshing(false);
                    Log.e(TAG, "VideoFragment: ", throwable);
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentVisible();
    }

    @Override
    public void onItemClicked(int position) {
        Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
        // The list travels as a Serializable extra, so the detail screen works on its own copy
        // made when the intent is sent.
        intent.putExtra("list", fileModelList);
        intent.putExtra("position", position);
        getActivity().startActivity(intent);
    }


    @Override
    public void onItemDeleted(int position) {
        // Reloads the full list after a delete rather than removing one row.
        onFragmentVisible();
    }

    /**
     * Resolves WhatsApp's launch intent and starts it. Any exception is caught and reported with a
     * toast asking the user to install the app.
     */
    public void openWhatsApp() {
        try {
            Intent intent =
                    getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.please_install_whatsapp, Toast.LENGTH_SHORT).show();
        }
    }
}
