// Stand-in for com.example.jean.jcplayer (JcPlayer): an empty LinearLayout that plays files through MediaPlayer.
// onPathError goes to the manager listener when it also implements OnInvalidPathListener.
package com.example.jean.jcplayer.view

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.LinearLayout
import com.example.jean.jcplayer.JcPlayerManagerListener
import com.example.jean.jcplayer.general.JcStatus
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener
import com.example.jean.jcplayer.model.JcAudio
import java.io.File

class JcPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var myPlaylist: List<JcAudio>? = null
        private set
    private var listener: JcPlayerManagerListener? = null
    private var player: MediaPlayer? = null
    private var current: JcAudio? = null

    fun initPlaylist(playlist: List<JcAudio>, listener: JcPlayerManagerListener?) {
        myPlaylist = ArrayList(playlist)
        if (listener != null) this.listener = listener
    }

    fun setJcPlayerManagerListener(listener: JcPlayerManagerListener) {
        this.listener = listener
    }

    fun playAudio(audio: JcAudio) {
        current = audio
        if (!File(audio.path).exists()) {
            (listener as? OnInvalidPathListener)?.onPathError(audio)
            return
        }
        try {
            val mp = player ?: MediaPlayer().also { player = it }
            mp.reset()
            mp.setDataSource(audio.path)
            mp.setOnCompletionListener {
                listener?.onCompletedAudio()
                listener?.onStopped(JcStatus(audio))
            }
            // Unlike JcPlayer, which prepares asynchronously and then sends onPreparedAudio and
            // regular onTimeChanged updates, this stub prepares on the calling thread and reports
            // only onPlaying.
            mp.prepare()
            mp.start()
            listener?.onPlaying(JcStatus(audio))
        } catch (e: Exception) {
            listener?.onJcpError(e)
        }
    }

    fun pause() {
        try {
            player?.takeIf { it.isPlaying }?.pause()
        } catch (e: Exception) {
            listener?.onJcpError(e)
        }
        listener?.onPaused(JcStatus(current))
    }

    override fun onDetachedFromWindow() {
        player?.release()
        player = null
        super.onDetachedFromWindow()
    }
}
