package com.video.to.mp3.mp4.to.mp3.maker.utils

import android.content.Context
import android.net.Uri
import com.deep.videotrimmer.utils.FileUtils

object RealPathUtil {

    /**
     * The file path behind a file:// Uri, or the _data column of a content:// Uri; "" if unknown.
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri): String = FileUtils.getPath(context, uri) ?: ""
}
