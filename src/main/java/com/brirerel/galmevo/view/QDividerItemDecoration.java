/*
 * getItemOffsets reserves the drawable's height below each row, and onDraw paints the divider for
 * the attached rows. Both use isLast, so the final adapter position gets neither space nor
 * divider.
 */
package com.brirerel.galmevo.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable, at its own height, under every row but the last, as wide as the row.
 */
public class QDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public QDividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(parent, view, state)) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(parent, child, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY moves the divider with a row during item animations. For
            // example, bottom 300, margin 4 and translation 0 give top 304, and a 2px drawable
            // then ends at 306.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(child.getLeft(), top, child.getRight(), bottom);
            mDivider.draw(c);
        }
    }

    private boolean isLast(RecyclerView parent, View view, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that has no adapter position, such as one being removed, reports NO_POSITION and
        // is treated as an ordinary row.
        return position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1;
    }
}
