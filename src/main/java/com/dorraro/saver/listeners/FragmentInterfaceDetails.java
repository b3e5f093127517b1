/*
 * Callbacks a host calls when this fragment is shown or hidden.
 */
package com.dorraro.saver.listeners;

public interface FragmentInterfaceDetails {
    void fragmentBecameVisible();
    void fragmentBecameHide();
}
