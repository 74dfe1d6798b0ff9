/*
 * Reports whether a URL contains either YouTube host fragment anywhere in the string.
 */
package com.utils

import kotlin.jvm.JvmStatic

object YTBContainsUtils {

    @JvmStatic
    fun isContainsYTB(url: String): Boolean {
        return url.contains(DownloadWebUrl.YOUTUBE) || url.contains(DownloadWebUrl.YTBE)
    }
}
