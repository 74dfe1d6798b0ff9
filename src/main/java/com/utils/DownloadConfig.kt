/*
 * Collects fixed strings used for downloads: a file extension, user-agent headers and the address
 * of a pattern list.
 */
package com.utils

object DownloadConfig {

    /**
     * The extension includes the leading dot, so it is appended directly to a base name.
     */
    const val MP4 = ".mp4"
    /**
     * common UA
     */
    const val COMMEN_UA = "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.4 (KHTML, like Gecko) Version/9.0 Mobile/13b143 Safari/601.1  (iPhone; CPU iPhone OS 8_0 like Mac OS X; zh-CN) AppleWebKit/537.51.1 (KHTML, like Gecko) Mobile/12A365 Mobile"

    /**
     * For dailimotion UA
     */
    const val DAILIMOTION_UA = "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>"
    /**
     * 视频网站检测正则表达式格式
     */
    const val ANISVIDEOSURLS_PATTERN = "https://patterns.example/VideoDownloadPattern/master/VideoDownloaderPattern.json"
}
