package com.brirerel.galmevo.utils;

import android.util.SparseArray;
import android.view.View;

public class QAdapterUtils {

    /**
     * The child id of a list row, found once: the row keeps the views it has found in its tag,
     * so a recycled row does not search its tree again.
     */
    @SuppressWarnings("unchecked")
    public static View getAdapterView(View convertView, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return childView;
    }
}
