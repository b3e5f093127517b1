/*
 * Shows WhatsApp status images in a two-column grid, with a button that opens WhatsApp. Loading
 * follows the same pattern as the other list fragments: onFragmentVisible runs on view creation,
 * on resume, on swipe and after a delete, subscribes to AppConstant.getRxStatus with false, and
 * swaps fileModelList and the adapter's data together. A tap opens StatusDetailActivity with the
 * whole list and the tapped position, so the detail screen can page through the same items.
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

public class ImageFragment extends FragmentBase implements OnItemClickListener, FragmentVisibleListener {
    private static final String TAG = "ImageFragment";


    private ImageAdapter adapter;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView txtBtnOpenWhatsApp;
    private LinearLayout mEmptyLayout;

    /**
     * Replaced by each emission, and it starts empty so the adapter has a list before the first
     * load.
     */
    ArrayList<FileModel> fileModelList = new ArrayList<>();

    public ImageFragment() {
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        mRefreshLayout = view.findViewById(R.id.mRefreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mEmptyLayout = view.findViewById(R.id.mEmptyLayout);

        txtBtnOpenWhatsApp = view.findViewById(R.id.txtBtnOpenWhatsApp);
        // The empty-state button launches WhatsApp through openWhatsApp.
        txtBtnOpenWhatsApp.setOnClickListener(view1 -> {
            openWhatsApp();
        });

        firebaseAnalytics.setCurrentScreen(getActivity(),
                "ImageFragment", getString(R.string.app_name));

        // Two columns per row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // The string "image" tells this ImageAdapter instance apart from the ones built with
        // "video" and "save" in the other fragments.
        adapter = new ImageAdapter(getActivity(), fileModelList,
                ImageFragment.this, "image");

        mRecyclerView.setAdapter(adapter);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onFragmentVisible();
            }
        });
        // Initial load. onResume calls onFragmentVisible again, so the first display runs two
        // loads.
        onFragmentVisible();

        return view;
    }

    @Override
    public void onFragmentVisible() {

        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }

          // getRxStatus is called with false here and true in VideoFragment. This flag is the only
          // difference between the two loads.
          AppConstant.getRxStatus(getActivity(),false)
                .subscribe(fileModels -> {

                    // Zero items shows the empty layout, which holds the open-WhatsApp button. Any
                    // other count shows the grid.
                    if (fileModels.size() > 0) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Kept in step with the adapter because onItemClicked indexes this field by
                    // adapter position.
                    fileModelList = fileModels;
                    Log.d(TAG, "onFragmentVisible: "+fileModelList.size());
                    adapter.refresh(fileModelList);

                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, throwable -> {
                    // The error path stops the spinner and logs, so the grid and empty view keep
                    // their previous state.
                    mRefreshLayout.setRefreshing(false);
                    Log.e(TAG, "ImageFragment: ", throwable);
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
        // An ArrayList of FileModel is passed as a Serializable extra, so the detail screen gets
        // its own copy of the whole list plus the starting index.
        intent.putExtra("list", fileModelList);
        intent.putExtra("position", position);
        getActivity().startActivity(intent);

    }

    @Override
    public void onItemDeleted(int position) {
        // Reloads everything rather than removing the single row.
        onFragmentVisible();
    }

    /**
     * Looks up the launch intent for WhatsApp's package and starts it. Any exception raised by the
     * lookup or the launch is caught and shown as a toast.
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
