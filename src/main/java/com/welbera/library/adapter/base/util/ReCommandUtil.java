/*
 * Helpers that open an app's store page and check whether a package is installed.
 */
package com.welbera.library.adapter.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

public class ReCommandUtil {

    public static void command(Context context, String pkg) {
        // Any failure, such as no app handling market links, is swallowed, so the call simply does
        // nothing.
        try {
            final Uri uri = Uri.parse("market://details?id=" + pkg);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Returns true only on an exact package name match; a null token gives false.
     */
    public static boolean isInstalled(Context context, String token) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            if (token != null && token.equals(packageInfo.packageName)){
                installed = true;
                break;
            }
        }
        return installed;
    }
}
