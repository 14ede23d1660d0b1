/*
 * Two audio helpers. One registers a saved file in the MediaStore audio table and then sends a
 * scanner broadcast for it. The other reads a file's duration from its metadata.
 */
package com.video.to.mp3.mp4.to.mp3.maker.utils

import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object AudioUtility {

    /**
     * Adds a saved audio file to the MediaStore and asks the media scanner to scan it.
     */
    @JvmStatic
    fun notifyAudioSaved(context: Context, title: String, path: String, durationMs: Long) {
        val values = ContentValues()
        values.put(MediaStore.Audio.Media.DATA, path)
        values.put(MediaStore.Audio.Media.TITLE, title)
        values.put(MediaStore.Audio.Media.DURATION, durationMs)
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg")
        values.put(MediaStore.Audio.Media.IS_MUSIC, true)
        try {
            // An insert failure is only logged; the scanner broadcast below is still sent.
            context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        CommonUtils.notifyMediaStoreScannerService(context, Uri.fromFile(File(path)))
    }

    /**
     * Duration in milliseconds of an audio or video file, 0 when it cannot be read.
     */
    @JvmStatic
    fun getDurationOfAudio(context: Context, path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // A missing or non-numeric duration string gives 0.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            // Release errors are swallowed so they cannot replace the returned duration.
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }
}
