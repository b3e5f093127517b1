/*
 * Single callback signalling that a fragment has become visible to users.
 */
package com.dorraro.saver.listeners;

public interface FragmentVisibleListener {

    void onFragmentVisible();
}
