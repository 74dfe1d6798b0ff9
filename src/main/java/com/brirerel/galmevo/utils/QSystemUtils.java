package com.brirerel.galmevo.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class QSystemUtils {

    /**
     * dp to pixels, rounded: 6dp at density 3 gives 18.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The sp size whose text is as tall as dpValue dp (sp follows the user's font scale).
     */
    public static int dp2sp(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dpValue * metrics.density / metrics.scaledDensity + 0.5f);
    }

    /**
     * Focuses view and opens the soft keyboard on it.
     */
    public static void showInputmethod(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Closes the soft keyboard of view's window.
     */
    public static void hideInputmethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
