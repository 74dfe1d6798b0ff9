/*
 * Describes one stream option: its URL, format, byte size and cover image.
 */
package com.bean

data class DataUrl(var url: String? = null,
                   var format: String? = null,
                   var fileSize: Long? = null,
                   var coverUrl: String? = null)
