/*
 * Holds a nullable list of strings; the field starts as null.
 */
package com.bean

class DataVideoDownloadPattern {
    var datas: List<String>? = null
}
