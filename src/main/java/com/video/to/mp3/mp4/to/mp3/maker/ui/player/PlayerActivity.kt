/*
 * Plays a list of Media one after another in a single VideoView with a MediaController, advancing
 * when each item finishes.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui.player

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView

import com.video.to.mp3.mp4.to.mp3.maker.BaseActivity
import com.video.to.mp3.mp4.to.mp3.maker.CURRENT_POSITION
import com.video.to.mp3.mp4.to.mp3.maker.LIST_STATUS
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media

/**
 * Plays "list_status" from "current_position" (a negative position starts at 0) and moves on to
 * the next item when one ends.
 */
class PlayerActivity : BaseActivity() {

    var mediaList: ArrayList<Media> = arrayListOf()
    var currentPosition = 0
    lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // A missing list becomes empty, and play then does nothing.
        mediaList = intent.getParcelableArrayListExtra<Media>(LIST_STATUS) ?: arrayListOf()
        // Negative positions start at 0; a position past the end leaves the player idle.
        currentPosition = Math.max(0, intent.getIntExtra(CURRENT_POSITION, 0))

        videoView = findViewById(R.id.video_view_player)
        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setOnCompletionListener {
            // Advances only while another item exists, so playback stops after the last one
            // without wrapping around.
            if (currentPosition + 1 < mediaList.size) {
                currentPosition++
                play()
            }
        }
        play()
    }

    private fun play() {
        if (currentPosition < mediaList.size) {
            videoView.setVideoPath(mediaList[currentPosition].path)
            videoView.start()
        }
    }
}
