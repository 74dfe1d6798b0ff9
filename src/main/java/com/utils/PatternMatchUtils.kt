/*
 * Tests a URL against a list of regular expressions.
 */
package com.utils

object PatternMatchUtils {

    fun isVideo(url: String, regList: List<String?>?): Boolean {
        if (regList != null && regList.isNotEmpty()) {
            for (regex in regList) {
                try {
                    if (Regex(pattern = regex!!).matches(url))
                        return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }
}
