package com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.data

import android.content.Context
import android.provider.MediaStore
import java.io.File

object StorageHelper {

    /**
     * Deletes the file and its MediaStore row. Returns true when the file no longer exists.
     */
    @JvmStatic
    fun deleteFile(context: Context, file: File): Boolean {
        file.delete()
        try {
            context.contentResolver.delete(
                MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?",
                arrayOf(file.absolutePath)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return !file.exists()
    }
}
