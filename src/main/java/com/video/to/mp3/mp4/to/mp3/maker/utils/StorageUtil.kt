/*
 * Formats byte counts in 1024-based units with one decimal place.
 */
package com.video.to.mp3.mp4.to.mp3.maker.utils

import java.util.Locale

object StorageUtil {

    /**
     * A byte count in the largest fitting unit, e.g. 1572864 -> "1.5 MB", 512 -> "512 B".
     */
    @JvmStatic
    fun convertStorage(size: Long): String {
        val kb = 1024L
        val mb = kb * 1024
        val gb = mb * 1024
        return when {
            // Thresholds use >=, so 1024 gives "1.0 KB" and 1610612736 gives "1.5 GB".
            size >= gb -> String.format(Locale.US, "%.1f GB", size.toDouble() / gb)
            size >= mb -> String.format(Locale.US, "%.1f MB", size.toDouble() / mb)
            size >= kb -> String.format(Locale.US, "%.1f KB", size.toDouble() / kb)
            else -> "$size B"
        }
    }
}
