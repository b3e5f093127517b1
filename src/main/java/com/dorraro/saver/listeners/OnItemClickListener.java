/*
 * Callbacks reporting a click on, or deletion of, a positioned item.
 */
package com.dorraro.saver.listeners;

public interface OnItemClickListener {
    void onItemClicked(int position);

    void onItemDeleted(int position);
}
