/*
 * Stand-in for ExoMedia (not the real library): the only served ExoMedia has another API and
 * needs libraries that are not served, so this hands on to the platform's android.widget.VideoView.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        super.setOnPreparedListener(mediaPlayer -> listener.onPrepared());
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        super.setOnCompletionListener(mediaPlayer -> listener.onCompletion());
    }

    /**
     * Stops playback and lets go of the current video.
     */
    public void reset() {
        stopPlayback();
    }

    public void release() {
        stopPlayback();
    }
}
