/*
 * Gives every RecyclerView item the same pixel inset on all four sides. Two neighbouring items
 * therefore end up twice the offset apart, while the list's outer edge gets a single offset.
 */
package com.dorraro.saver.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        this.mItemOffset = itemOffset;
    }

    /**
     * Resolves the dimension resource to whole pixels before delegating to the pixel constructor.
     */
    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        this(context.getResources()
                .getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
