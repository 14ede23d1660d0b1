/*
 * Trims a video chosen elsewhere. It reads the path and duration from extras, reading the duration
 * from the file when the extra is missing. A VideoView with a MediaController previews the file. A
 * TrimRange covers the duration, and moving its start bar seeks the preview. Save copies the
 * chosen range with FFmpeg into the main app directory, asks the media scanner to index it and
 * returns RESULT_OK.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.VideoView

import com.deep.videotrimmer.utils.FileUtils
import com.video.to.mp3.mp4.to.mp3.maker.BaseActivity
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_DURATION
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_VIDEO_PATH
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.utils.AudioUtility
import com.video.to.mp3.mp4.to.mp3.maker.utils.CommonUtils

import java.io.File

/**
 * Started by VideoSelectActivity for result 101 with "Video_path" and "Duration" (ms). Save cuts
 * the chosen range into the main directory and returns RESULT_OK.
 */
class VideoTrimmerActivity : BaseActivity() {

    var videoPath: String = ""
    lateinit var trimRange: TrimRange

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_trimmer)

        // A missing path becomes ""; then no duration lookup happens and the bars get max 0.
        videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH) ?: ""
        var duration = intent.getLongExtra(EXTRA_DURATION, 0L)
        if (duration <= 0 && videoPath.isNotEmpty()) {
            duration = AudioUtility.getDurationOfAudio(getActivity(), videoPath)
        }

        val videoView = findViewById<VideoView>(R.id.video_view_trimmer)
        val controller = MediaController(getActivity())
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setVideoPath(videoPath)

        trimRange = TrimRange(getActivity(), duration)
        // Keeps the preview frame on the chosen start while the start bar moves.
        trimRange.onStartChanged = { videoView.seekTo(it.toInt()) }

        findViewById<View>(R.id.btn_trim_save).setOnClickListener { saveVideo(it) }
    }

    private fun saveVideo(saveButton: View) {
        if (!trimRange.isValid()) return

        val file = File(FileUtils.getAppMainDirectory(getActivity()), "trimmed_" + TrimRange.timestamp() + ".mp4")
        // "-c copy" copies the streams without re-encoding; the range uses the same -ss/-t seconds
        // as the audio cut.
        val cmd = arrayOf(
            "-ss", trimRange.startSec, "-i", videoPath,
            "-t", trimRange.lengthSec, "-c", "copy", file.absolutePath
        )
        trimRange.cut(cmd, file, saveButton) {
            // Asks the scanner to index the new file so it shows up in media listings.
            CommonUtils.notifyMediaStoreScannerService(getActivity(), Uri.fromFile(file))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun getActivity(): Activity = this
}
