package com.welbera.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welbera.library.adapter.base.BaseQuickAdapter;

/**
 * Watches a RecyclerView's touches with a GestureDetector and reports taps and long presses on
 * data rows of its BaseQuickAdapter. The position given is the index in adapter.getData(): the
 * header row is not counted and touches on it are ignored. The touches are only watched, never
 * taken, so the row's own views still get them.
 */
abstract class ItemGestureListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    void onItemTap(BaseQuickAdapter adapter, View view, int position) {
    }

    void onItemLongPress(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    int position = dataPosition(child);
                    if (position >= 0) {
                        onItemTap((BaseQuickAdapter) recyclerView.getAdapter(), child, position);
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    int position = dataPosition(child);
                    if (position >= 0) {
                        onItemLongPress((BaseQuickAdapter) recyclerView.getAdapter(), child, position);
                    }
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * Index in the adapter's data of the row child, or -1 for no row or the header row.
     */
    private int dataPosition(View child) {
        if (child == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return -1;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        int layoutPosition = recyclerView.getChildViewHolder(child).getLayoutPosition();
        int position = layoutPosition - adapter.getHeaderLayoutCount();
        if (layoutPosition == RecyclerView.NO_POSITION || position < 0 || position >= adapter.getData().size()) {
            return -1;
        }
        return position;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
