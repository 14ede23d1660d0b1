/*
 * Sends the user to this app's store page, or shares text that ends with that page's web link.
 */
package com.video.to.mp3.mp4.to.mp3.maker.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object GernalHelper {

    private const val PLAY_STORE_URL = "https://play.google.com/store/apps/details?id="

    /**
     * Opens this app's page in the Play Store app, or in a browser when no store app is installed.
     */
    @JvmStatic
    fun rateUs(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL + activity.packageName)))
        }
    }

    @JvmStatic
    fun shareApp(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // Appends a space and the app's web link to the caller's text.
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + PLAY_STORE_URL + activity.packageName)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
