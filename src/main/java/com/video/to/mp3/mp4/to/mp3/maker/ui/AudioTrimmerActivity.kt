/*
 * One screen with two modes, chosen by intent extra. Cut mode reads a Media and builds a TrimRange
 * over its duration. Play toggles a MediaPlayer that is created lazily and starts at the range
 * start. Save re-encodes the range to MP3 through FFmpeg, registers the file in MediaStore and
 * returns RESULT_OK. Record mode toggles a MediaRecorder. Stopping it registers the recording and
 * opens the audio studio. onDestroy releases whichever player or recorder is still held.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.deep.videotrimmer.utils.FileUtils
import com.video.to.mp3.mp4.to.mp3.maker.BaseActivity
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_MEDIA
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_RECORD_AUDIO
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.utils.AudioUtility
import com.video.to.mp3.mp4.to.mp3.maker.utils.CommonUtils
import com.video.to.mp3.mp4.to.mp3.maker.utils.TimeUtil

import java.io.File

/**
 * Cut mode ("extra_media"): pick a range of the audio, play it, save it as an MP3 in the audio
 * directory. Record mode ("extra_record_audio"): record the microphone into the audio directory,
 * then open the audio studio. Both modes share one layout; each hides what it does not use.
 */
class AudioTrimmerActivity : BaseActivity() {

    /**
     * Set only in cut mode; stays null when recording.
     */
    var media: Media? = null
    /**
     * Null in record mode; saveAudio returns early while it is null.
     */
    var trimRange: TrimRange? = null
    /** The recorder's output file, set when recording starts. */
    var outputPath: String? = null
    /**
     * Created on the first play press and reused after that.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Non-null exactly while a recording runs; the record button uses it to decide between start
     * and stop.
     */
    private var recorder: MediaRecorder? = null
    /**
     * elapsedRealtime when recording started; stop time minus this becomes the stored duration,
     * e.g. 12000 ms for a 12-second take.
     */
    private var recordStart = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_trimmer)

        if (intent.hasExtra(EXTRA_RECORD_AUDIO)) {
            findViewById<View>(R.id.group_audio_cut).visibility = View.GONE
            findViewById<View>(R.id.btn_record).setOnClickListener {
                if (recorder == null) startRecording() else stopRecording()
            }
        } else {
            findViewById<View>(R.id.btn_record).visibility = View.GONE
            // Without the extra the screen closes at once; return finish() works because finish
            // returns Unit.
            val media: Media = intent.getParcelableExtra(EXTRA_MEDIA) ?: return finish()
            this.media = media
            var duration = media.duration
            // A missing duration is read from the file; if that fails too it stays 0 and both
            // SeekBars get max 0.
            if (duration <= 0) {
                duration = AudioUtility.getDurationOfAudio(getActivity(), media.path)
            }
            findViewById<TextView>(R.id.txt_audio_name).text = media.name
            findViewById<TextView>(R.id.txt_audio_length).text =
                getString(R.string.label_audio_length, TimeUtil.getDurationBreakdown(duration))
            // Must come after setContentView, because TrimRange looks up its SeekBars and labels
            // in this layout.
            trimRange = TrimRange(getActivity(), duration)
            findViewById<View>(R.id.btn_audio_play).setOnClickListener { togglePlay() }
            findViewById<View>(R.id.btn_trim_save).setOnClickListener { saveAudio(it) }
        }
    }

    private fun togglePlay() {
        val button = findViewById<Button>(R.id.btn_audio_play)
        val current = mediaPlayer
        // Pausing keeps the player, but the next press seeks back to the range start instead of
        // resuming.
        if (current != null && current.isPlaying) {
            current.pause()
            button.setText(R.string.action_trim_play)
            return
        }
        val player = current ?: MediaPlayer()
        try {
            // Done once per player: the source is set and prepared synchronously, and a listener
            // resets the label when playback ends.
            if (current == null) {
                player.setDataSource(media!!.path)
                player.prepare()
                player.setOnCompletionListener { button.setText(R.string.action_trim_play) }
                mediaPlayer = player
            }
            player.seekTo(trimRange!!.startMs.toInt())
            player.start()
            button.setText(R.string.action_trim_pause)
        } catch (e: Exception) {
            // Releases only a player made in this call; a player kept from earlier stays usable
            // for another try.
            if (current == null) player.release()
            CommonUtils.showToast(getActivity(), getString(R.string.msg_audio_play_failed))
        }
    }

    private fun saveAudio(saveButton: View) {
        val range = trimRange ?: return
        if (!range.isValid()) return
        // Stops playback so the preview does not keep running while FFmpeg works.
        mediaPlayer?.pause()

        val name = "audio_cut_" + TrimRange.timestamp()
        val file = File(FileUtils.getAppAudioDirectory(getActivity()), "$name.mp3")
        // -ss before -i seeks the input and -t sets the length, e.g. start 1500 and end 4000 give
        // "-ss 1.500" and "-t 2.500"; libmp3lame re-encodes to MP3.
        val cmd = arrayOf(
            "-ss", range.startSec, "-i", media!!.path,
            "-t", range.lengthSec, "-acodec", "libmp3lame", file.absolutePath
        )
        range.cut(cmd, file, saveButton) {
            // The stored duration is the range length in ms.
            AudioUtility.notifyAudioSaved(getActivity(), name, file.absolutePath, range.endMs - range.startMs)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun startRecording() {
        val file = File(FileUtils.getAppAudioDirectory(getActivity()), "record_" + TrimRange.timestamp() + ".m4a")
        val mediaRecorder = MediaRecorder()
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, start.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            // On failure the recorder is released and never stored, so the next press tries a
            // fresh start.
            mediaRecorder.release()
            CommonUtils.showToast(getActivity(), getString(R.string.msg_record_failed))
            return
        }
        // Stored only once start has succeeded.
        recorder = mediaRecorder
        outputPath = file.absolutePath
        recordStart = SystemClock.elapsedRealtime()
        findViewById<Button>(R.id.btn_record).setText(R.string.action_record_stop)
    }

    private fun stopRecording() {
        val mediaRecorder = recorder ?: return
        // Cleared first, so the button goes back to meaning start whatever happens below.
        recorder = null
        val file = File(outputPath!!)
        val recorded = try {
            // stop throws RuntimeException when no valid data was captured, e.g. when it is
            // pressed right after start.
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            false
        }
        mediaRecorder.release()
        if (!recorded) {
            // Nothing usable was written.
            file.delete()
            findViewById<Button>(R.id.btn_record).setText(R.string.action_record_start)
            CommonUtils.showToast(getActivity(), getString(R.string.msg_record_failed))
            return
        }
        // The title is the file name without ".m4a"; the duration is the wall time between start
        // and stop.
        AudioUtility.notifyAudioSaved(getActivity(), file.nameWithoutExtension, file.absolutePath,
            SystemClock.elapsedRealtime() - recordStart)
        AudioSelectActivity.intentAudioStudioActivity(getActivity())
        finish()
    }

    /**
     * A recording still running is released without stop, so it is never registered.
     */
    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        recorder?.release()
        recorder = null
        super.onDestroy()
    }

    private fun getActivity(): Activity = this

    companion object {

        /**
         * Started for a result; the caller gets RESULT_OK only after a successful cut.
         */
        fun intent(activity: Activity, media: Media, requestCode: Int) {
            val intent = Intent(activity, AudioTrimmerActivity::class.java)
            intent.putExtra(EXTRA_MEDIA, media)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Started without a result.
         */
        fun intentRecordAudio(activity: Activity) {
            val intent = Intent(activity, AudioTrimmerActivity::class.java)
            intent.putExtra(EXTRA_RECORD_AUDIO, true)
            activity.startActivity(intent)
        }
    }
}
