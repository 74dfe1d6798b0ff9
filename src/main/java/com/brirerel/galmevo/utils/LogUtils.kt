/*
 * Sends log messages to Android's Log, gated by one shared debug switch kept in this singleton's
 * mutable state. Each logging method checks the switch first, so turning it off silences
 * everything. The one-argument forms log under the shared tag, and the two-argument forms use a
 * tag the caller passes.
 */
package com.brirerel.galmevo.utils

import android.content.Context
import android.util.Log

object LogUtils {

    /**
     * The context is accepted but never read; only the tag and the switch are stored.
     */
    @JvmStatic
    fun init(context: Context?, tag: String, debug: Boolean) {
        TAG = tag
        DEBUG = debug
    }

    private var TAG: String = "downloader"
    private var DEBUG: Boolean = true

    var isShowMoreInfo: Boolean = false

    fun getTAG(): String { return TAG; }

    fun setTAG(TAG: String) { LogUtils.TAG = TAG; }

    fun isDEBUG(): Boolean { return DEBUG; }

    fun setDEBUG(DEBUG: Boolean) { LogUtils.DEBUG = DEBUG; }

    fun v(tag: String, msg: String) { if (DEBUG) Log.v(tag, msg); }

    fun d(tag: String, msg: String) { if (DEBUG) Log.d(tag, msg); }

    fun i(tag: String, msg: String) { if (DEBUG) Log.i(tag, msg); }

    fun w(tag: String, msg: String) { if (DEBUG) Log.w(tag, msg); }

    fun e(tag: String, msg: String) { if (DEBUG) Log.e(tag, msg); }

    fun v(msg: String) { if (DEBUG) Log.v(TAG, msg); }

    fun d(msg: String) { if (DEBUG) Log.d(TAG, msg); }

    @JvmStatic
    fun i(msg: String) { if (DEBUG) Log.i(TAG, msg); }

    fun w(msg: String) { if (DEBUG) Log.w(TAG, msg); }

    @JvmStatic
    fun e(msg: String) { if (DEBUG) Log.e(TAG, msg); }
}
