/*
 * Unchecked exception with a message, also caught by any NullPointerException handler.
 */
package com.welbera.library.adapter.base.util;

public class ItemProviderException extends NullPointerException {
    public ItemProviderException(String s) {
        super(s);
    }

}
