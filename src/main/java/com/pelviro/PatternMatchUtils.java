/*
 * Checks a URL against a list of regular expressions.
 */
package com.pelviro;

import java.util.List;

public class PatternMatchUtils {
    /**
     * 返回是否符合视频URL正则
     */
    public static boolean isVideo(String matchUrl,List<String> patterns) {
        boolean result = false;
        if (patterns != null && patterns.size() > 0) {
            for (String pattern : patterns) {
                try {
                    // String.matches needs the whole URL to match one pattern. A pattern that
                    // fails to compile, or a null URL, is logged and skipped, and a null or empty
                    // pattern list returns false.
                    if (matchUrl.matches(pattern)) {
                        result = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
