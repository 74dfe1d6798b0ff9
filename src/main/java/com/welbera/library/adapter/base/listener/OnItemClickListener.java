package com.welbera.library.adapter.base.listener;

import android.view.View;

import com.welbera.library.adapter.base.BaseQuickAdapter;

/**
 * Add with RecyclerView.addOnItemTouchListener: a tap on a data row calls onSimpleItemClick with
 * the row's index in adapter.getData(). A long press is not a tap.
 */
public abstract class OnItemClickListener extends ItemGestureListener {

    @Override
    void onItemTap(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);
}
