package com.welbera.library.adapter.base.entity;

/**
 * An item that names its own view type; a MultiTypeDelegate maps that type to a layout.
 */
public interface MultiItemEntity {
    int getItemType();
}
