/*
 * Builds and shows an AlertDialog with positive, negative and neutral buttons. Each click goes to
 * one listener along with the `from` value given when it was shown, so a single listener can tell
 * dialogs apart.
 */
package com.video.to.mp3.mp4.to.mp3.maker.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * A three-button dialog; each button reports the `from` value it was shown with.
 */
class AlertDialogHelper(private val activity: Activity) {

    interface AlertDialogListener {
        fun onPositiveClick(from: Int)
        fun onNegativeClick(from: Int)
        fun onNeutralClick(from: Int)
    }

    /**
     * Null until setCallBack; it is read at click time, so it can be set after showing, and clicks
     * with none set only dismiss.
     */
    private var listener: AlertDialogListener? = null

    fun setCallBack(listener: AlertDialogListener) {
        this.listener = listener
    }

    /**
     * With cancelable true, back or an outside tap dismisses the dialog without any listener call.
     */
    fun showAlertDialog(
        title: String, msg: String, positive: String, negative: String, neutral: String,
        from: Int = 0, cancelable: Boolean = true
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(cancelable)
            .setPositiveButton(positive) { _, _ -> listener?.onPositiveClick(from) }
            .setNegativeButton(negative) { _, _ -> listener?.onNegativeClick(from) }
            .setNeutralButton(neutral) { _, _ -> listener?.onNeutralClick(from) }
            .show()
    }
}
