/*
 * Contract for a listener that handles audio play/pause clicks.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui.adapter

interface IAudioPlayer {
    fun onClickAudioPlayPause()
}
