/*
 * Runs the picture-to-movie flow: selection in create-video mode, the editor, the music picker and
 * the save. Each next screen is built from the intent the previous one recorded. The music result
 * is handed back by hand with receiveResult, because Robolectric does not chain activities. The
 * finished mp4 is found in the app's main folder and read with ffprobe.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.deep.videotrimmer.utils.FileUtils
import com.hw.photomovie.PhotoMovieFactory
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.TestMedia
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.waitUntil
import com.video.to.mp3.mp4.to.mp3.maker.started
import com.video.to.mp3.mp4.to.mp3.maker.click
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateVideoTest {
    private val app = RuntimeEnvironment.getApplication()

    /** One picture is refused with a toast; two -> editor, filter, transition and music picked, save writes the mp4 and shows the dialog. */
    @Test
    fun createVideoFromPictures() {
        TestMedia.picture("red.png", "red")
        TestMedia.picture("blue.png", "blue")
        TestMedia.tone("tune.mp3")
        val select = Robolectric.buildActivity(MediaSelectMergingActivity::class.java, started(MediaSelectMergingActivity::intentCreateVideo)).setup().get()
        val rv = select.findViewById<RecyclerView>(R.id.rv_videos)
        // With a single picture selected, the merge button must refuse with a toast and start
        // nothing.
        rv.click(0)
        select.findViewById<View>(R.id.fab_merge_videos).performClick()
        assertEquals(app.getString(R.string.msg_please_select_more_than_two_picture), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(select).nextStartedActivity)
        rv.click(1)
        select.findViewById<View>(R.id.fab_merge_videos).performClick()
        val intent = shadowOf(select).nextStartedActivity
        assertEquals(VideoEditActivity::class.java.name, intent.component!!.className)
        // list_video carries the selected media, here both pictures.
        assertEquals(2, intent.getParcelableArrayListExtra<Media>("list_video")!!.size)

        val edit = Robolectric.buildActivity(VideoEditActivity::class.java, intent).setup().get()
        // Opens a menu panel, finds the entry by its visible text and clicks the text's parent.
        // That parent is expected to be the row view that MovieMenuView.setItemList gave the click
        // listener.
        fun pick(menu: Int, name: String) {
            edit.findViewById<View>(menu).performClick()
            val found = ArrayList<View>()
            // single() below also asserts that the name appears exactly once in the window.
            edit.window.decorView.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT)
            (found.single().parent as View).performClick()
        }
        pick(R.id.movie_filter_txt, "BlackWhite")
        pick(R.id.movie_transfer_txt, "Slide Up")
        // Picking Slide Up must set the editor's movie type to VERTICAL_TRANS right away.
        assertEquals(PhotoMovieFactory.PhotoMovieType.VERTICAL_TRANS, edit.mMovieType)
        edit.findViewById<View>(R.id.movie_music_txt).performClick()
        val pickMusic = shadowOf(edit).nextStartedActivityForResult
        // Music is picked through AudioSelectActivity, started for result with request code 102.
        assertEquals(102, pickMusic.requestCode)
        val music = Robolectric.buildActivity(AudioSelectActivity::class.java, pickMusic.intent).setup().get()
        music.findViewById<RecyclerView>(R.id.rv_audios).click(0)
        // Passes the picker's result code and intent back to the editor, as onActivityResult would
        // receive them.
        shadowOf(edit).receiveResult(pickMusic.intent, shadowOf(music).resultCode, shadowOf(music).resultIntent)
        edit.findViewById<View>(R.id.movie_next).performClick()
        // Saving completes asynchronously, so the test waits until the completion dialog shows.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf(R.string.action_create_another, R.string.action_my_studio, R.string.action_share).map(app::getString),
            listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL).map { dialog.getButton(it).text.toString() })
        // The movie is named from app_name plus _movie_, and single() also requires exactly one
        // such file.
        val movie = FileUtils.getAppMainDirectory(app).listFiles()!!.single { it.name.startsWith(app.getString(R.string.app_name) + "_movie_") }
        // hasSound checks that the picked tune ended up in the output's audio stream.
        assertTrue(movie.name.endsWith(".mp4") && TestMedia.durationMs(movie) > 0 && TestMedia.hasSound(movie))
    }
}
