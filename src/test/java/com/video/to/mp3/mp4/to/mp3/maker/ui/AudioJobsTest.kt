/*
 * Drives the audio flows end to end on Robolectric with tones made by ffmpeg: cutting a file
 * picked from the cutter list, recording from the home screen, and managing the audio studio list.
 * Each screen is built from the intent that the previous screen recorded through its shadow, so
 * the chain follows what the activities really hand on. Results are checked on disk with ffprobe
 * and through Robolectric's toast, broadcast and media player shadows.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.deep.videotrimmer.utils.FileUtils
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.TestMedia
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.grantStorageAndMic
import com.video.to.mp3.mp4.to.mp3.maker.waitUntil
import com.video.to.mp3.mp4.to.mp3.maker.started
import com.video.to.mp3.mp4.to.mp3.maker.click
import com.video.to.mp3.mp4.to.mp3.maker.dialogButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Cutter list -> trimmer (104) -> an end before the start is refused, a valid range saves a shorter mp3. */
    @Test
    fun cutAudio() {
        val tone = TestMedia.tone("tone.mp3", 4)
        // started() runs the companion starter from a plain host activity, so the list opens in
        // cutter mode exactly as the starter builds it.
        val select = Robolectric.buildActivity(AudioSelectActivity::class.java, started(AudioSelectActivity::intentAudioCutter)).setup().get()
        select.findViewById<RecyclerView>(R.id.rv_audios).click(0)
        // Tapping a row starts the trimmer for result: request code 104 and the Media extra that
        // carries tone.path are the hand-over checked next.
        val req = shadowOf(select).nextStartedActivityForResult
        assertEquals(104, req.requestCode)
        assertEquals(tone.path, req.intent.getParcelableExtra<Media>("extra_media")!!.path)
        val trimmer = Robolectric.buildActivity(AudioTrimmerActivity::class.java, req.intent).setup().get()
        // Sets both seek bars and taps save. The progress values act as milliseconds here: 1000 to
        // 3000 is expected to give about 2 s.
        fun save(start: Int, end: Int) {
            trimmer.findViewById<SeekBar>(R.id.seek_trim_start).progress = start
            trimmer.findViewById<SeekBar>(R.id.seek_trim_end).progress = end
            trimmer.findViewById<View>(R.id.btn_trim_save).performClick()
        }
        // An end of 1000 before a start of 3000 must be refused with a toast and must leave the
        // trimmer open.
        save(3000, 1000)
        assertEquals(app.getString(R.string.msg_trim_end_before_start), ShadowToast.getTextOfLatestToast())
        assertFalse(trimmer.isFinishing)
        save(1000, 3000)
        // The cut completes asynchronously, so waitUntil idles the main looper until the activity
        // finishes itself.
        waitUntil { trimmer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).resultCode)
        // single() also asserts that the cut is the only file in the audio folder.
        val cut = FileUtils.getAppAudioDirectory(app).listFiles()!!.single()
        assertTrue(cut.name.endsWith(".mp3"))
        // A range of 1000 to 3000 should give about 2000 ms; the window allows 500 ms either way.
        assertTrue(TestMedia.durationMs(cut) in 1500..2500)
    }

    /** Record tile -> start, stop -> file in the audio folder, scanned, audio studio opened. */
    @Test
    fun recordAudio() {
        // Recording needs the microphone as well as storage, so all three permissions are granted
        // before the home screen is built.
        grantStorageAndMic()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.txt_record_audio).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertTrue(intent.hasExtra("extra_record_audio"))
        val rec = Robolectric.buildActivity(AudioTrimmerActivity::class.java, intent).setup().get()
        // Two taps on the same button: the first starts recording, the second stops it, which
        // leads to the save, the scan and the studio start checked below.
        rec.findViewById<View>(R.id.btn_record).performClick()
        rec.findViewById<View>(R.id.btn_record).performClick()
        val out = java.io.File(rec.outputPath!!)
        assertEquals(FileUtils.getAppAudioDirectory(app), out.parentFile)
        // The saved file must be announced to the media scanner, with its own path as the intent
        // data.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE && it.data?.path == out.path })
        val studio = shadowOf(rec).nextStartedActivity
        assertEquals(AudioSelectActivity::class.java.name, studio.component!!.className)
        assertTrue(studio.hasExtra("extra_audio_studio"))
    }

    /** Audio studio lists the audio folder only, play/pause toggles, the dialog's Delete removes file and row, the next row then plays its own file. */
    @Test
    fun audioStudio() {
        // Called only for its side effect, before the tones are written under VideoToMp3/Audio;
        // the result is unused.
        FileUtils.getAppAudioDirectory(app)
        val mine = listOf("mine.mp3", "mine2.mp3").map { TestMedia.tone("VideoToMp3/Audio/$it", 2) }
        // other.mp3 lies outside the audio folder, so the studio must list only the two files
        // above.
        TestMedia.tone("other.mp3", 2)
        // ShadowMediaPlayer needs media info registered for each data source before it can prepare
        // one; 2000 matches the 2 s tones, and 0 gives no preparation delay.
        mine.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(2000, 0)) }
        val studio = Robolectric.buildActivity(AudioSelectActivity::class.java, started(AudioSelectActivity::intentAudioStudioActivity)).setup().get()
        val rv = studio.findViewById<RecyclerView>(R.id.rv_audios)
        waitUntil { studio.jcAudios.isNotEmpty() }
        assertEquals(2, rv.adapter!!.itemCount)
        // The first tap on the play icon selects row 0 for playing; the second pauses and resets
        // the selection to -1.
        rv.click(0, R.id.imgPlayPause)
        assertEquals(0, studio.mAudioAdapter.selectedPlayAudio)
        rv.click(0, R.id.imgPlayPause)
        assertEquals(-1, studio.mAudioAdapter.selectedPlayAudio)
        val gone = studio.mListAudioMedia[0].file
        // A tap on the row's item_media view opens the action dialog, whose neutral button must
        // read Delete.
        rv.click(0)
        assertEquals(app.getString(R.string.action_delete), dialogButton(AlertDialog.BUTTON_NEUTRAL))
        assertFalse(gone.exists())
        assertEquals(1, rv.adapter!!.itemCount)
        // Row 0 now holds the former second file; playing it must select row 0 and raise no toast.
        rv.click(0, R.id.imgPlayPause)
        assertEquals(0, studio.mAudioAdapter.selectedPlayAudio)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
