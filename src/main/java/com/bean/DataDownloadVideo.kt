/*
 * Holds one downloadable video's name, source site and its candidate stream URLs.
 */
package com.bean

data class DataDownloadVideo(
    var videoname: String?,
    var website: String?,
    var dataUrls: List<DataUrl>?
)
