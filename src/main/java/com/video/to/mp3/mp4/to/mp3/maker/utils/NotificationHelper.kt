/*
 * Supplies notification builders on one fixed channel, registering that channel first where the
 * platform has channels.
 */
package com.video.to.mp3.mp4.to.mp3.maker.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.video.to.mp3.mp4.to.mp3.maker.R

class NotificationHelper(private val context: Context) {

    /**
     * A builder on this app's channel, created first on API 26 and above.
     */
    fun getNotificationBuilder(): NotificationCompat.Builder {
        // Channels exist from API 26; creating one with an existing id does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW
            )
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(context, CHANNEL_ID)
    }

    companion object {
        /**
         * Every builder uses this single id; IMPORTANCE_LOW shows notifications without sound.
         */
        private const val CHANNEL_ID = "video_to_mp3_channel"
    }
}
