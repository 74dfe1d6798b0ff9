package com.welbera.library.adapter.base.listener;

import android.view.View;

import com.welbera.library.adapter.base.BaseQuickAdapter;

/**
 * Add with RecyclerView.addOnItemTouchListener: a long press on a data row calls
 * onSimpleItemLongClick with the row's index in adapter.getData().
 */
public abstract class OnItemLongClickListener extends ItemGestureListener {

    @Override
    void onItemLongPress(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemLongClick(adapter, view, position);
    }

    public abstract void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position);
}
