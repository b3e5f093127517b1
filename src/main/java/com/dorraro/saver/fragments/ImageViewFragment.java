/*
 * Shows one image, video or audio status file in a zoomable TouchImageView and offers three send
 * actions. An instance must come from newInstance, which stores the FileModel in the arguments;
 * onCreate reads it back, and every later step uses fileModel. Zoom is reset on resume, when the
 * view is destroyed, and whenever the host reports the page as visible or hidden through
 * FragmentInterfaceDetails, so a page that comes back into view starts unzoomed.
 */
package com.dorraro.saver.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dorraro.saver.R;
import com.dorraro.saver.listeners.FragmentInterfaceDetails;
import com.dorraro.saver.models.FileModel;
import com.dorraro.saver.views.TouchImageView;

import java.io.File;

public class ImageViewFragment extends Fragment implements FragmentInterfaceDetails {

    private static final String TAG = "ImageViewFragment";
    /**
     * Arguments key under which newInstance stores the FileModel and onCreate reads it.
     */
    private static final String ARG_PARAM1 = "param1";

    FileModel fileModel;
    TouchImageView touchImageView;

    /**
     * Keeping the model in the arguments lets the framework re-create this fragment with the same
     * file through the empty constructor after a configuration change.
     */
    public static ImageViewFragment newInstance(FileModel fileModel) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, fileModel);
        fragment.setArguments(args);
        return fragment;
    }


    public ImageViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance. A fragment built with the plain constructor
        // has no arguments, so this read fails.
        fileModel = (FileModel) getArguments().getSerializable(ARG_PARAM1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_view, container, false);
        touchImageView = view.findViewById(R.id.mTouchImageView);
        File file = new File(fileModel.getPath());
        touchImageView.setImageURI(Uri.fromFile(file));


        ImageView mWhatsApp = view.findViewById(R.id.mWhatsApp);
        ImageView mFacebook = view.findViewById(R.id.mFacebook);
        ImageView mShare = view.findViewById(R.id.mShare);

        // The three listeners build the same ACTION_SEND intent. They differ only in the package
        // they target, the toast text, or the use of a chooser.
        mWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(fileModel.getPath());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "com.codegestures.status.saver.fileprovider", file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    shareIntent.setType(fileModel.isVideo() ? "video/*" : "image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.setType(fileModel.isVideo() ? "video/*" : "image/*");
                }
                // Setting a package skips the chooser. If no activity in that package can take the
                // intent, startActivity throws ActivityNotFoundException, which is turned into a
                // toast below.
                shareIntent.setPackage("com.whatsapp");
                try {
                    ImageViewFragment.this.getActivity().startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ImageViewFragment.this.getActivity(), "Install WhatsApp First", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(fileModel.getPath());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "com.codegestures.status.saver.fileprovider", file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    shareIntent.setType(fileModel.isVideo() ? "video/*" : "image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.setType(fileModel.isVideo() ? "video/*" : "image/*");
                }
                // Sends to the package set here and otherwise matches the mWhatsApp listener,
                // including the missing-app toast.
                shareIntent.setPackage("com.instagram.android");
                try {
                    ImageViewFragment.this.getActivity().startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ImageViewFragment.this.getActivity(), "Install Instagram First", Toast.LENGTH_SHORT).show();
                }

            }
        });
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(fileModel.getPath());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "com.codegestures.status.saver.fileprovider", file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    shareIntent.setType(fileModel.isVideo() ? "video/*" : "image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.setType(fileModel.isVideo() ? "video/*" : "image/*");
                }
                // No package is set, so the chooser lists every app that accepts the MIME type.
                ImageViewFragment.this.getActivity().startActivity(Intent.createChooser(shareIntent, "Share with.."));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Resets the zoom through the null-guarded hide path before the view hierarchy is torn
        // down.
        fragmentBecameHide();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // touchImageView is assigned in onCreateView, which runs before onResume, so no null check
        // is needed here.
        touchImageView.resetZoom();
        super.onResume();
    }


    @Override
    public void fragmentBecameVisible() {
        // The host may call this at times outside the view's lifetime. The null check makes a call
        // before the first onCreateView do nothing.
        if (touchImageView != null) {
            touchImageView.resetZoom();
        }
    }

    @Override
    public void fragmentBecameHide() {
        if (touchImageView != null) {
            touchImageView.resetZoom();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
