// Stand-in for com.hw.photomovie (PhotoMovie renderer): records the renderer's photos to an H.264 mp4 with
// the ffmpeg binary (FFmpeg stand-in), each photo for PHOTO_MS, music looped under it when set.
// The filter and transition type are not rendered. Callbacks come on the main looper.
package com.hw.photomovie.record

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.hw.photomovie.model.SimplePhotoData
import com.hw.photomovie.render.GLSurfaceMovieRenderer
import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg
import java.io.File
import java.io.FileNotFoundException

class GLMovieRecorder(private val context: Context) {

    interface OnRecordListener {
        fun onRecordProgress(recordedDuration: Int, totalDuration: Int)
        fun onRecordFinish(result: Boolean)
    }

    var audioRecordException: Exception? = null
        private set
    private var width = 0
    private var height = 0
    private var bitRate = 0
    private var frameRate = 30
    private var iFrameInterval = 1
    private var path: String? = null
    private var music: String? = null
    private var renderer: GLSurfaceMovieRenderer? = null

    fun configOutput(width: Int, height: Int, bitRate: Int, frameRate: Int, iFrameInterval: Int, path: String?) {
        this.width = width / 2 * 2
        this.height = height / 2 * 2
        this.bitRate = bitRate
        this.frameRate = frameRate
        this.iFrameInterval = iFrameInterval
        this.path = path
    }

    fun setMusic(music: String?) {
        this.music = music
    }

    fun setDataSource(renderer: GLSurfaceMovieRenderer) {
        this.renderer = renderer
    }

    fun startRecord(listener: OnRecordListener) {
        val main = Handler(Looper.getMainLooper())
        val photos = renderer?.movie?.photoSource?.photoDataList.orEmpty().mapNotNull { (it as? SimplePhotoData)?.path }
        val out = path
        val ffmpeg = FFmpeg.getInstance(context)
        // Unlike the library, which encodes the renderer's frames itself, this stub needs an
        // ffmpeg binary on PATH; without it, without photos or without an output path, the run
        // ends at once with onRecordFinish(false) and no progress.
        if (photos.isEmpty() || out == null || !ffmpeg.isSupported) {
            main.post { listener.onRecordFinish(false) }
            return
        }
        val total = photos.size * PHOTO_MS
        ffmpeg.execute(buildCommand(photos, total, out), object : ExecuteBinaryResponseHandler() {
            var ok = false

            override fun onProgress(message: String?) {
                val (h, m, s) = message?.let { TIME.find(it) }?.destructured ?: return
                val ms = (((h.toInt() * 60 + m.toInt()) * 60 + s.toDouble()) * 1000).toInt()
                listener.onRecordProgress(ms.coerceAtMost(total), total)
            }

            override fun onSuccess(message: String?) {
                ok = File(out).exists()
            }

            override fun onFinish() {
                listener.onRecordFinish(ok)
            }
        })
    }

    private fun buildCommand(photos: List<String>, total: Int, out: String): Array<String> {
        val small = width < 2 || height < 2
        val w = if (small) 640 else width
        val h = if (small) 480 else height
        val cmd = ArrayList<String>()
        val filter = StringBuilder()
        photos.forEachIndexed { i, p ->
            cmd += listOf("-loop", "1", "-t", "${PHOTO_MS / 1000.0}", "-f", "image2", "-pattern_type", "none", "-i", p)
            filter.append("[$i:v]scale=$w:$h:force_original_aspect_ratio=decrease,pad=$w:$h:(ow-iw)/2:(oh-ih)/2,")
                .append("setsar=1,fps=$frameRate,format=yuv420p[v$i];")
        }
        photos.indices.forEach { filter.append("[v$it]") }
        filter.append("concat=n=${photos.size}:v=1:a=0[v]")
        val m = music
        val withMusic = !m.isNullOrEmpty() && File(m).exists()
        if (!m.isNullOrEmpty() && !withMusic) audioRecordException = FileNotFoundException(m)
        if (withMusic) cmd += listOf("-stream_loop", "-1", "-i", m!!)
        cmd += listOf("-filter_complex", filter.toString(), "-map", "[v]")
        if (withMusic) cmd += listOf("-map", "${photos.size}:a", "-c:a", "aac", "-shortest")
        if (bitRate > 0) cmd += listOf("-b:v", "$bitRate")
        cmd += listOf(
            "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "$frameRate", "-g", "${frameRate * iFrameInterval}",
            "-t", "${total / 1000.0}", "-movflags", "+faststart", out
        )
        return cmd.toTypedArray()
    }

    private companion object {
        const val PHOTO_MS = 2000
        val TIME = Regex("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)")
    }
}
