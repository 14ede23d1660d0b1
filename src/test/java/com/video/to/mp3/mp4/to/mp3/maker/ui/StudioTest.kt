/*
 * Exercises MyStudioActivity, its two selectable adapters and PlayerActivity on Robolectric.
 * videos() writes three clips into the app's main folder and one outside it, so listings must show
 * exactly three. studio() builds the screen from the intent that its companion starter sends.
 * Tapping a row opens a dialog whose positive button plays and whose neutral button deletes. The
 * player is built from the intent the studio recorded.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.deep.videotrimmer.utils.FileUtils
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.TestMedia
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.ui.adapter.MediaSelectMergeAdapter
import com.video.to.mp3.mp4.to.mp3.maker.ui.adapter.MyStudioVideoAdapter
import com.video.to.mp3.mp4.to.mp3.maker.ui.player.PlayerActivity
import com.video.to.mp3.mp4.to.mp3.maker.waitUntil
import com.video.to.mp3.mp4.to.mp3.maker.started
import com.video.to.mp3.mp4.to.mp3.maker.click
import com.video.to.mp3.mp4.to.mp3.maker.dialogButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StudioTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun studio() = Robolectric.buildActivity(MyStudioActivity::class.java, started(MyStudioActivity::intent)).setup().get()

    private fun videos() {
        // Called only for its side effect, before the clips are written under VideoToMp3; the
        // result is unused.
        FileUtils.getAppMainDirectory(app)
        TestMedia.video("VideoToMp3/a.mp4", 2)
        TestMedia.video("VideoToMp3/b.mp4", 3)
        TestMedia.video("VideoToMp3/c.mp4", 1)
        // Lies outside the main folder, so it must never be listed.
        TestMedia.video("elsewhere.mp4", 2)
    }

    /** Empty studio shows txt_no_video; videos listed with size and duration; Play / Delete / audio gallery. */
    @Test
    fun myStudio() {
        // Built before any video exists, so the empty-state view must turn visible once loading
        // ends.
        val empty = studio().findViewById<View>(R.id.txt_no_video)
        waitUntil { empty.visibility == View.VISIBLE }
        videos()
        val s = studio()
        val rv = s.findViewById<RecyclerView>(R.id.rv_videos_studio)
        waitUntil { rv.adapter!!.itemCount == 3 }
        // Row 1 is tapped; its size and duration texts must both be filled.
        val row = rv.click(1)
        listOf(R.id.txt_size, R.id.txt_duration).forEach { assertTrue(row.findViewById<TextView>(it).text.isNotEmpty()) }
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        val play = shadowOf(s).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        // The player gets the whole list of three under VIEW_LIST, with the tapped index 1 as
        // current_position.
        assertEquals("VIEW_LIST", play.action)
        assertEquals(1, play.getIntExtra("current_position", -1))
        assertEquals(3, play.getParcelableArrayListExtra<Media>("list_status")!!.size)
        // Captured before the delete, because the list shrinks afterwards.
        val gone = s.mListOfTrimmedVideo[0].file
        rv.click(0)
        dialogButton(AlertDialog.BUTTON_NEUTRAL)
        assertFalse(gone.exists())
        assertEquals(2, rv.adapter!!.itemCount)
        s.findViewById<View>(R.id.img_audio_gallary).performClick()
        val audio = shadowOf(s).nextStartedActivity
        assertEquals(AudioSelectActivity::class.java.name, audio.component!!.className)
        assertTrue(audio.hasExtra("extra_audio_studio"))
    }

    /** Select all selects every item when only the last one was selected, and clears all when all were. */
    @Test
    fun selectAll() {
        // A factory, so each adapter gets its own list and Media objects. Only the last item
        // starts selected, which makes a partial selection.
        val list = { (1..3).map { Media(TestMedia.storage().resolve("$it.mp4")) }.toMutableList().also { it.last().isSelected = true } }
        val merge = MediaSelectMergeAdapter(app, list(), {}, {})
        val studio = MyStudioVideoAdapter(app, list(), {}, {})
        // From a partial selection, toggling selects all three; toggling again from all selected
        // clears every item.
        merge.toggleAllSelectedItem()
        studio.toggleAllSelectedItem()
        assertEquals(3, merge.getAllSelectedItem().size)
        assertEquals(3, studio.getAllSelectedItem().size)
        merge.toggleAllSelectedItem()
        studio.toggleAllSelectedItem()
        assertEquals(0, merge.getAllSelectedItem().size + studio.getAllSelectedItem().size)
    }

    /** The player plays the tapped item of the studio list, then the next one on completion. */
    @Test
    fun playerPlaysList() {
        videos()
        val s = studio()
        val rv = s.findViewById<RecyclerView>(R.id.rv_videos_studio)
        waitUntil { rv.adapter!!.itemCount == 3 }
        rv.click(1)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        val list = s.mListOfTrimmedVideo
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(s).nextStartedActivity).setup().get()
        val video = shadowOf(player.videoView)
        assertEquals(list[1].path, video.videoPath)
        // A simulated completion must move playback on to the next item, index 2.
        video.onCompletionListener.onCompletion(null)
        assertEquals(list[2].path, video.videoPath)
    }
}
