package com.welbera.library.adapter.base.provider;

import android.content.Context;

import com.welbera.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * One provider per item view type. mContext and mData are public and never set in this class, so
 * they stay null until something outside assigns them.
 */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    public Context mContext;
    public List<T> mData;

    /**
     * itemView type
     *
     * @return
     */
    public abstract int viewType();

    /**
     * layout id
     *
     * @return
     */
    public abstract int layout();

    /**
     * data bind
     *
     * @param helper
     * @param item
     * @param position
     */
    public abstract void convert(V helper, T item, int position);

    /**
     * click  event
     *
     * @param helper
     * @param data
     * @param position
     */
    public void onClick(V helper, T data, int position) {

    }

    /**
     * long click event
     *
     * @param helper
     * @param data
     * @param position
     * @return true if response this event
     */
    public boolean onLongClick(V helper, T data, int position) {
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
