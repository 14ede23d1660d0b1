/*
 * Small helpers for toasts, unit conversion, service checks, sharing and media scanning.
 */
package com.video.to.mp3.mp4.to.mp3.maker.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import kotlin.math.roundToInt

object CommonUtils {

    @JvmStatic
    fun showToast(context: Context, msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun pxToDp(px: Int, context: Context): Int =
        (px / context.resources.displayMetrics.density).roundToInt()

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches on class name; since Android 8 this deprecated call returns only the caller's
        // own services.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    @JvmStatic
    fun shareFile(context: Context, uri: Uri, mime: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = mime
        // Lets the receiving app read the shared Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, null))
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun notifyMediaStoreScannerService(context: Context, uri: Uri) {
        // The scanner reads and indexes the file at this Uri.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    }
}
