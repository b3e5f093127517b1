/*
 * Stand-in for ExoMedia (not the real library): the only served ExoMedia has another API and
 * needs libraries that are not served, so this hands on to the platform's android.widget.VideoView.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
