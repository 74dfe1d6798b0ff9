package com.brirerel.galmevo.utils;

import android.content.Context;
import android.content.Intent;

import com.brirerel.galmevo.R;

public class QShareUtils {

    /**
     * Lets the user pick an app to send text to.
     */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
}
