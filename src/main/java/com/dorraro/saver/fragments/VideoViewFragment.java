/*
 * Plays one saved file in an exomedia VideoView, with buttons that share it or open
 * VideoToAudioActivity with its path. The FileModel travels in the argument bundle built by
 * newInstance and is read back in onCreate. Playback starts only after the host calls
 * fragmentBecameVisible, which loads the URI and registers this fragment as the prepared listener;
 * onPrepared then starts the player and a Timer that fills the progress bar. fragmentBecameHide,
 * onPause, onResume and onDestroy cancel the timer and pause, reset, restart or release the
 * player, and pauseWhilePlaying carries state from onPause to onResume.
 */
package com.dorraro.saver.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.dorraro.saver.FragmentBase;
import com.dorraro.saver.R;
import com.dorraro.saver.VideoToAudioActivity;
import com.dorraro.saver.listeners.FragmentInterfaceDetails;
import com.dorraro.saver.models.FileModel;
import com.dorraro.saver.util.AppConstant;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewFragment extends FragmentBase implements FragmentInterfaceDetails, OnPreparedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String TAG = "VideoViewFragment";
    private ProgressBar progressBar;
    private Timer timer;
    private FileModel fileModel;
    private VideoView player;
    private ImageView mWhatsApp, mFacebook;
    /**
     * Set in onPause only when the video was actually playing, and cleared in onResume after
     * restarting it, so resuming never starts a video that was already stopped.
     */
    private boolean pauseWhilePlaying = false;

    /**
     * The model is stored serialized under ARG_PARAM1, so it comes back in onCreate even when the
     * system recreates the fragment from its arguments.
     */
    public static VideoViewFragment newInstance(FileModel video) {
        VideoViewFragment fragment = new VideoViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // On a new instance this is still null, because the player is assigned in
            // onCreateView, which runs after onCreate.
            if (player != null) {
                if (player.isPlaying()) {
                    player.release();
                }
            }

            fileModel = (FileModel) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_view, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        player = view.findViewById(R.id.video_view);
        mWhatsApp = view.findViewById(R.id.mWhatsApp);
        mFacebook = view.findViewById(R.id.mFacebook);
        ImageView mShare = view.findViewById(R.id.mShare);
        ImageView mRingtone = view.findViewById(R.id.mRingtone);
        firebaseAnalytics.setCurrentScreen(getActivity(), "VideoViewFragment", TAG);
        mWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstant.shareFile(getActivity(), fileModel.getPath(), fileModel.isVideo(), AppConstant.SHARE_TO_WHATSAPP);
            }
        });
        mFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstant.shareFile(getActivity(), fileModel.getPath(), fileModel.isVideo(), AppConstant.SHARE_TO_INSTAGRAM);
            }
        });
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConstant.shareFile(getActivity(), fileModel.getPath(), fileModel.isVideo(), AppConstant.SHARE_TO_ALL);
            }
        });
        mRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the file path is handed over; the activity's companion factory builds the
                // intent.
                getActivity().startActivity(VideoToAudioActivity.Companion.getIntent(getActivity(), fileModel.getPath()));
            }
        });

        // The timer's last reading can fall short of 100, so completion forces the bar full and
        // stops polling.
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                progressBar.setProgress(100);
                if (timer != null)
                    timer.cancel();
            }
        });

        return view;

    }

    @Override
    public void onDestroyView() {
        // Stops the timer and pauses and resets a playing video before the view holding the player
        // goes away.
        fragmentBecameHide();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // A new timer is needed here because onPause cancelled the old one, and a cancelled
        // java.util.Timer cannot be scheduled again.
        if (player.getVisibility() == View.VISIBLE) {
            if (pauseWhilePlaying) {
                player.start();
                startTimer();
                pauseWhilePlaying = false;
            }
        }
        super.onResume();
    }

    @Override
    public void fragmentBecameVisible() {
        if (player != null) {
            if (player.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(0);
                // The video is not started here; onPrepared runs later, once the media is ready.
                player.setVideoURI(Uri.parse(fileModel.getPath()));
                player.setOnPreparedListener(this);
            }
        }
    }

    @Override
    public void fragmentBecameHide() {
        if (timer != null) {
            progressBar.setProgress(0);
            timer.cancel();
        }

        // Pause and reset run only while the player is playing.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                player.reset();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (player != null)
            player.release();
        super.onDestroy();
    }


    @Override
    public void onPause() {
        if (timer != null) {
            progressBar.setProgress(0);
            timer.cancel();
        }
        // Records that playback was interrupted so onResume knows to restart it.
        if (player.getVisibility() == View.VISIBLE) {
            if (player.isPlaying()) {
                player.pause();
                pauseWhilePlaying = true;
            }
        }
        super.onPause();
    }

    @Override
    public void onPrepared() {
        player.start();
        startTimer();
    }

    /**
     * java.util.Timer runs the task on its own background thread, first after 100 ms and then
     * every 100 ms, so every view and player access is posted to the UI thread.
     */
    private void startTimer() {
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // No activity means the fragment is detached, so the timer is stopped instead
                    // of touching views.
                    if (getActivity() == null) {
                        if (timer != null)
                            timer.cancel();
                    } else {

                        getActivity().runOnUiThread(() -> {

                            // An unknown duration of zero would make the division below fail, so
                            // polling stops.
                            if (player.getDuration() == 0) {
                                timer.cancel();
                            } else {

                                // Multiplying before dividing keeps integer precision: position
                                // 4500 ms of 9000 ms gives 450000 / 9000 = 50, whereas 4500 / 9000
                                // * 100 would give 0.
                                int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                                Log.d(TAG, "run: " + progress);
                                progressBar.setProgress(progress);
                                // At 100 or more the bar is pinned full and polling ends, just as
                                // the completion listener does.
                                if (progress > 99) {
                                    progressBar.setProgress(100);
                                    timer.cancel();
                                }
                            }
                        });
                    }

                }
            }, 100, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
