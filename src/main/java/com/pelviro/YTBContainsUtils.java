/*
 * Reports whether a URL contains the YOUTUBE or YTBE fragment, using a plain substring test.
 */
package com.pelviro;

public class YTBContainsUtils {

    public static boolean isContainsYTB(String url)
    {
        if(url.contains(DownloadWebUrl.YOUTUBE)||url.contains(DownloadWebUrl.YTBE)){
            return true;
        }
        return false;
    }
}
