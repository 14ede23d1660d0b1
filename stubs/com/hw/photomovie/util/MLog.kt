// Stand-in for com.hw.photomovie (PhotoMovie renderer): logging.
package com.hw.photomovie.util

import android.util.Log

object MLog {
    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg.orEmpty())
    }
}
