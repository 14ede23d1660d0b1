/*
 * Drives the start and end SeekBars and their labels for the trimmer screens, and runs their
 * FFmpeg cut. The views are looked up in the activity's current layout, so the activity must call
 * setContentView first. Both bars range from 0 to the duration in ms. The end bar starts at the
 * maximum, so the first range is the whole file. The range getters read bar progress live and
 * format seconds for FFmpeg. cut runs asynchronously and reports success through a callback.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.utils.CommonUtils
import com.video.to.mp3.mp4.to.mp3.maker.utils.TimeUtil

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The start and end SeekBars (milliseconds) with their time labels, and the FFmpeg cut, shared by
 * VideoTrimmerActivity and AudioTrimmerActivity.
 */
class TrimRange(private val activity: Activity, durationMs: Long) {

    val seekStart: SeekBar = activity.findViewById(R.id.seek_trim_start)
    val seekEnd: SeekBar = activity.findViewById(R.id.seek_trim_end)
    /**
     * Called with the new start in ms on every start-bar change, whether the user made it or code
     * did.
     */
    var onStartChanged: ((Long) -> Unit)? = null

    val startMs: Long get() = seekStart.progress.toLong()
    val endMs: Long get() = seekEnd.progress.toLong()
    val startSec: String get() = sec(startMs)
    /**
     * End minus start as seconds, e.g. 1500 and 4000 give "2.500".
     */
    val lengthSec: String get() = sec(endMs - startMs)

    init {
        // Progress is an Int, so the Long duration is narrowed here; the start bar keeps its
        // default progress.
        seekStart.max = durationMs.toInt()
        seekEnd.max = durationMs.toInt()
        seekEnd.progress = durationMs.toInt()
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                updateLabels()
                // Only the start bar triggers the callback; the end bar only refreshes the labels.
                if (seekBar == seekStart) onStartChanged?.invoke(startMs)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        seekStart.setOnSeekBarChangeListener(listener)
        seekEnd.setOnSeekBarChangeListener(listener)
        // Fills the labels once so they show before any drag.
        updateLabels()
    }

    private fun updateLabels() {
        activity.findViewById<TextView>(R.id.txt_trim_start).text =
            activity.getString(R.string.label_trim_start, TimeUtil.getDurationBreakdown(startMs))
        activity.findViewById<TextView>(R.id.txt_trim_end).text =
            activity.getString(R.string.label_trim_end, TimeUtil.getDurationBreakdown(endMs))
    }

    /** An end not after the start gives a toast and false. */
    fun isValid(): Boolean {
        // Equal positions count as invalid, since they would give a zero-length cut.
        if (endMs <= startMs) {
            CommonUtils.showToast(activity, activity.getString(R.string.msg_trim_end_before_start))
            return false
        }
        return true
    }

    /** Runs cmd; a failure deletes the partial output, toasts and enables saveButton again. */
    fun cut(cmd: Array<String>, output: File, saveButton: View, onSuccess: () -> Unit) {
        // Disabled while FFmpeg runs; success leaves it disabled because both callers finish the
        // activity there.
        saveButton.isEnabled = false
        FFmpeg.getInstance(activity).execute(cmd, object : ExecuteBinaryResponseHandler() {
            override fun onSuccess(message: String?) {
                onSuccess()
            }

            override fun onFailure(message: String?) {
                // Removes any partial output before showing the error.
                if (output.exists()) output.delete()
                saveButton.isEnabled = true
                CommonUtils.showToast(activity, activity.getString(R.string.msg_trim_failed))
            }
        })
    }

    companion object {
        /**
         * Second resolution, so two saves within the same second get the same name; Locale.US
         * keeps the digits ASCII.
         */
        fun timestamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

        /**
         * e.g. 1500 gives "1.500"; Locale.US forces the dot decimal separator in the string passed
         * to FFmpeg.
         */
        private fun sec(ms: Long): String = String.format(Locale.US, "%.3f", ms / 1000.0)
    }
}
