/*
 * Constants for downloading: two user-agent strings, the .mp4 file suffix, and the address that
 * DownloadEngine fetches its URL pattern list from.
 */
package com.pelviro;

public class DownloadConfig {
    public static final String COMMEN_UA = "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.4 " +
            "(KHTML, like Gecko) Version/9.0 Mobile/13b143 Safari/601.1  (iPhone; CPU iPhone OS 8_0 like Mac OS X; zh-CN) " +
            "AppleWebKit/537.51.1 (KHTML, like Gecko) Mobile/12A365 Mobile";
    /**
     * The angle-bracket placeholders are part of the string as literal text.
     */
    public static final String DAILIMOTION_UA = "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> " +
            "(KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>";
    public static final String MP4 = ".mp4";

    public static final String ANISVIDEOSURLS_PATTERN = "https://raw.githubusercontent.com/example-user/VideoDownloadPattern/master/VideoDownloaderPattern.json";
}
