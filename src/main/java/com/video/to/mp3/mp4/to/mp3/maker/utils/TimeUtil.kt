/*
 * Formats a millisecond duration as a clock string.
 */
package com.video.to.mp3.mp4.to.mp3.maker.utils

import java.util.Locale

object TimeUtil {

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on, e.g. 65000 -> "01:05", 3723000 -> "1:02:03".
     */
    @JvmStatic
    fun getDurationBreakdown(millis: Long): String {
        // Integer division drops the leftover ms, so 1999 gives "00:01"; minutes are taken after
        // removing whole hours.
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }
}
