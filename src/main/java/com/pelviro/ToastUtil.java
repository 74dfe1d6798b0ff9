/*
 * Keeps one static Toast and the Context it was made with. Each getter compares the given context
 * by identity with the last one. On a match it only updates the cached Toast's text and duration;
 * otherwise it builds a new Toast and remembers that context. So repeated calls from one context
 * update a single Toast, and the show methods display it.
 */
package com.pelviro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    /**
     * Static reference to the last context passed in. It stays here until a call with a different
     * context replaces it.
     */
    private static Context context;

    private ToastUtil() {

    }

    @SuppressLint("ShowToast")
    public static Toast getToast(Context context, String text) {
        // This is an identity check, not equals. For example, two calls from the same Activity
        // share one Toast, while a later call from another context builds a new one.
        if (ToastUtil.context == context) {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            ToastUtil.context = context;
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        return toast;
    }

    @SuppressLint("ShowToast")
    public static Toast getToast(Context context, int resId) {
        if (ToastUtil.context == context) {
            // setText with a resource id looks up the string through the cached Toast's own
            // context.
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            ToastUtil.context = context;
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        }
        return toast;
    }

    @SuppressLint("ShowToast")
    public static Toast getLongToast(Context context, String text) {
        if (ToastUtil.context == context) {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            ToastUtil.context = context;
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        }
        return toast;
    }

    @SuppressLint("ShowToast")
    public static Toast getLongToast(Context context, int resId) {
        if (ToastUtil.context == context) {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            ToastUtil.context = context;
            toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        }
        return toast;
    }

    public static void showLongToast(Context context, int resId) {
        getLongToast(context, resId).show();
    }

    public static void showLongToast(Context context, String text) {
        getLongToast(context, text).show();
    }

    public static void showToast(Context context, int resId) {
        getToast(context, resId).show();
    }

    public static void showToast(Context context, String text) {
        getToast(context, text).show();
    }

    /**
     * Does nothing if no toast has been made yet. The cached Toast and context are kept after
     * cancelling.
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
