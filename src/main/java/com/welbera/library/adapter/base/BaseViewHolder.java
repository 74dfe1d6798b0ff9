/*
 * Wraps one row view for the adapter; setText finds its target through getView's per-id cache, so
 * binding a recycled row again searches the view tree only once per id.
 */
package com.welbera.library.adapter.base;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder that finds each child view once and keeps it. getItemViewType, getAdapterPosition
 * and getLayoutPosition come from RecyclerView.ViewHolder.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views;
    private final View convertView;

    public BaseViewHolder(final View view) {
        super(view);
        this.views = new SparseArray<>();
        this.convertView = view;
    }

    public View getConvertView() {
        return convertView;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // For an id not in the row, findViewById gives null, and storing null does not stop
            // the next call from searching again.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with a ClassCastException in the
        // caller.
        return (T) view;
    }
}
