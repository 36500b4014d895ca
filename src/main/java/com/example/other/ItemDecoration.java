/*
 * Supplies a `RecyclerView` decoration whose four pixel offsets are fixed at construction.
 * `getItemOffsets` copies them into each item's rect.
 */
package com.example.other;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item the same offsets, in pixels.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public ItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // `set` overwrites all four sides of `outRect`.
        outRect.set(left, top, right, bottom);
    }
}
