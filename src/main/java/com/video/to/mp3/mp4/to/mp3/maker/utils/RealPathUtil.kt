package com.video.to.mp3.mp4.to.mp3.maker.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object RealPathUtil {

    /**
     * The file path behind a file:// Uri, or the _data column of a content:// Uri; "" if unknown.
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            try {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                    if (it.moveToFirst()) return it.getString(0) ?: ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }
        return uri.path ?: ""
    }
}
