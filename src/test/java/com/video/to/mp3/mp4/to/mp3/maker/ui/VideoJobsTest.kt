/*
 * Robolectric tests that run the app's video jobs end to end: trimming, audio extraction, merging
 * and cancelling a merge. Each test enters through MainActivity by clicking a tile, checks the
 * intent that click started, and builds the target screen from that same intent so its extras
 * arrive. Robolectric records a started service instead of running it, so the tests build
 * CreateMergeExtractVideoService from the recorded intent by hand and call startCommand. Results
 * are checked as files in the FileUtils folders, as durations through TestMedia, and through the
 * latest toast, the single notification or local broadcasts, with waitUntil covering the
 * asynchronous work.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.deep.videotrimmer.utils.FileUtils
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.TestMedia
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.click
import com.video.to.mp3.mp4.to.mp3.maker.grantStorageAndMic
import com.video.to.mp3.mp4.to.mp3.maker.service.CreateMergeExtractVideoService
import com.video.to.mp3.mp4.to.mp3.maker.ui.adapter.PictureVideoAdapter
import com.video.to.mp3.mp4.to.mp3.maker.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Used to build the service by hand and, in extractAudio, to name the component that is faked
     * as running.
     */
    private val svc = CreateMergeExtractVideoService::class.java

    @Before
    fun grant() = grantStorageAndMic()

    /**
     * Each call sets up a fresh MainActivity, so tiles are always clicked on a new main screen
     * rather than on one left by an earlier step.
     */
    private fun <T : Activity> open(tile: Int, cls: Class<T>): ActivityController<T> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(tile).performClick()
        // nextStartedActivity removes the recorded intent; if the tile started nothing, the test
        // fails on the next line.
        val i = shadowOf(main).nextStartedActivity
        assertEquals(cls.name, i.component!!.className)
        // The screen is built from the recorded intent itself, so any extras MainActivity put on
        // it reach the screen under test.
        return Robolectric.buildActivity(cls, i).setup()
    }

    /**
     * The click waits until the adapter shows exactly count items, which is the number of files
     * the test created; clicking earlier could hit an empty or half-filled grid.
     */
    private fun tap(rv: RecyclerView, count: Int, pos: Int) {
        waitUntil { rv.adapter!!.itemCount == count }
        rv.click(pos)
    }

    /**
     * Only the most recent toast is compared, so a later toast replaces an earlier one before this
     * check.
     */
    private fun toast(id: Int) = assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast())

    /**
     * single() fails unless exactly one notification is posted; the check reads that
     * notification's EXTRA_TEXT.
     */
    private fun note(id: Int) = assertEquals(app.getString(id), shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())

    private fun videoSelect(extract: Boolean, vararg videos: File): Pair<VideoSelectActivity, RecyclerView> {
        // Both the extract-audio tile and the trimmer tile lead to VideoSelectActivity; only which
        // tile is clicked changes.
        val a = open(if (extract) R.id.txt_extract_audio else R.id.txt_trimmer, VideoSelectActivity::class.java).get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_vidoes)
        tap(rv, videos.size, 0)
        return a to rv
    }

    /** A grid tap opens the trimmer; a saved range gives a shorter mp4 and RESULT_OK, the grid reloads; an empty range is refused. */
    @Test
    fun trimVideo() {
        // A 4-second clip, as the Duration extra of 4000 checked below confirms.
        val src = TestMedia.video("clip.mp4", 4)
        val (select, rv) = videoSelect(false, src)
        val req = shadowOf(select).nextStartedActivityForResult
        assertEquals(101, req.requestCode)
        assertEquals(VideoTrimmerActivity::class.java.name, req.intent.component!!.className)
        assertEquals(src.path, req.intent.getStringExtra("Video_path"))
        assertEquals(4000L, req.intent.getLongExtra("Duration", 0))
        val trimmer = Robolectric.buildActivity(VideoTrimmerActivity::class.java, req.intent).setup().get()
        val start = trimmer.findViewById<SeekBar>(R.id.seek_trim_start)
        val end = trimmer.findViewById<SeekBar>(R.id.seek_trim_end)
        val dir = FileUtils.getAppMainDirectory(app)
        // Start and end are both 2000, an empty range, so saving must be refused with a toast
        // while the screen stays open.
        start.progress = 2000
        end.progress = 2000
        trimmer.findViewById<View>(R.id.btn_trim_save).performClick()
        toast(R.string.msg_trim_end_before_start)
        assertFalse(trimmer.isFinishing)
        // The main folder is still empty, so the refused save wrote no file.
        assertEquals(0, dir.list()!!.size)
        // 1000 to 2500 keeps 1500 ms of the 4000 ms clip, so the output must come out shorter than
        // the source.
        start.progress = 1000
        end.progress = 2500
        trimmer.findViewById<View>(R.id.btn_trim_save).performClick()
        waitUntil { trimmer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).resultCode)
        // single() also asserts that the save wrote exactly one file.
        val out = dir.listFiles()!!.single()
        assertTrue(out.name.endsWith(".mp4") && TestMedia.durationMs(out) < TestMedia.durationMs(src))
        // Hands RESULT_OK back to the select screen for the request it made, which is what makes
        // the grid reload.
        shadowOf(select).receiveResult(req.intent, Activity.RESULT_OK, null)
        val paths = { (rv.adapter as PictureVideoAdapter).mediaList.map { it.path }.sorted() }
        waitUntil { out.path in paths() }
        // Once the new file is listed, the sleep and the idled main looper let any pending reload
        // finish, so the final check proves the list holds exactly the source and the output, with
        // no duplicates.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(src.path, out.path).sorted(), paths())
    }

    /** A tap extracts the sound into an mp3 and opens the audio studio; a tap while a job runs is refused. */
    @Test
    fun extractAudio() {
        val src = TestMedia.video("sound.mp4")
        val (select, rv) = videoSelect(true, src)
        // The select screen starts the service with the video as a Media extra instead of
        // extracting itself.
        val i = shadowOf(select).nextStartedService
        assertTrue(i.getBooleanExtra("extract_audio", false))
        assertEquals(src.path, i.getParcelableExtra<Media>("extra_media")!!.path)
        // Flags 0 and start id 1: the service receives its first start command.
        Robolectric.buildService(svc, i).create().startCommand(0, 1)
        var studio: Intent? = null
        // Each poll removes one recorded start, so the first non-null intent is kept in studio and
        // the loop stops.
        waitUntil { studio = shadowOf(select).nextStartedActivity; studio != null }
        assertEquals(AudioSelectActivity::class.java.name, studio!!.component!!.className)
        assertTrue(studio!!.getBooleanExtra("extra_audio_studio", false))
        toast(R.string.msg_audio_extracted_from_video)
        val mp3 = FileUtils.getAppAudioDirectory(app).listFiles()!!.single()
        assertTrue(mp3.name.matches(Regex("audio_.*\\.mp3")) && TestMedia.durationMs(mp3) > 1500)

        // Lists the service among running services so the next tap finds a job in progress.
        shadowOf(select.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, svc) }))
        tap(rv, 1, 0)
        toast(R.string.msg_please_wait_other_task_running)
        // The refusal must not start a second service.
        assertNull(shadowOf(select).nextStartedService)
    }

    /** A video without sound: no mp3, failure broadcast hides the loading, failure notification. */
    @Test
    fun extractAudioWithoutSound() {
        val (select, _) = videoSelect(true, TestMedia.video("mute.mp4", withSound = false))
        Robolectric.buildService(svc, shadowOf(select).nextStartedService).create().startCommand(0, 1)
        val loading = select.findViewById<View>(R.id.group_loading)
        // The loading group is visible right after the service starts, before any failure reaches
        // the screen.
        assertEquals(View.VISIBLE, loading.visibility)
        waitUntil { loading.visibility == View.GONE }
        assertEquals(0, FileUtils.getAppAudioDirectory(app).list()!!.size)
        // On failure no audio studio is opened.
        assertNull(shadowOf(select).nextStartedActivity)
        note(R.string.msg_video_has_no_audio_stream)
    }

    /** Two selected videos merge into one of their summed length and MyStudio opens, also when the screen was left meanwhile; one alone is refused. */
    @Test
    fun mergeVideos() {
        // Clips of 2 s and 3 s; the merge must come out near 5000 ms.
        TestMedia.video("a.mp4", 2)
        TestMedia.video("b.mp4", 3)
        val ctl = open(R.id.txt_merge_video, MediaSelectMergingActivity::class.java)
        val merging = ctl.get()
        val rv = merging.findViewById<RecyclerView>(R.id.rv_videos)
        val fab = merging.findViewById<View>(R.id.fab_merge_videos)
        tap(rv, 2, 0)
        // Only one video is selected here, so the merge is refused and no service starts.
        fab.performClick()
        toast(R.string.msg_please_select_more_than_two_videos)
        assertNull(shadowOf(merging).nextStartedService)
        tap(rv, 2, 1)
        fab.performClick()
        val i = shadowOf(merging).nextStartedService
        assertEquals(2, (i.getSerializableExtra("list_video") as List<*>).size)
        // The screen is paused and stopped before the job runs, so its results must still arrive
        // while it is in the background.
        ctl.pause().stop()
        Robolectric.buildService(svc, i).create().startCommand(0, 1)
        waitUntil { shadowOf(merging).nextStartedActivity?.component?.className == MyStudioActivity::class.java.name }
        assertEquals(View.GONE, merging.findViewById<View>(R.id.group_loading).visibility)
        val out = FileUtils.getAppMainDirectory(app).listFiles { f -> f.name.startsWith("merged_") }!!.single()
        // 2000 + 3000 = 5000 ms, with a 500 ms tolerance for encoding.
        assertEquals(5000.0, TestMedia.durationMs(out).toDouble(), 500.0)
        note(R.string.msg_merging_video_success)
    }

    /** The notification's Cancel quits a running merge, deletes its output and stops the service. */
    @Test
    fun cancelMerge() {
        // Two 20-second clips keep the merge running long enough for the cancel to arrive mid-job.
        val list = arrayListOf(Media(TestMedia.video("a.mp4", 20)), Media(TestMedia.video("b.mp4", 20)))
        val results = ArrayList<String>()
        // Collects the extra keys of every "Merge_video" broadcast; a cancelled merge must send
        // exactly one, carrying only video_created_failed.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context?, i: Intent) { results += i.extras!!.keySet() }
        }, IntentFilter("Merge_video"))
        val ctl = Robolectric.buildService(svc, Intent(app, svc).putExtra("list_video", list)).create().startCommand(0, 1)
        // The first action of the single notification is Cancel; its saved intent is delivered to
        // the same service as start id 2.
        val cancel = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().actions[0].actionIntent
        ctl.withIntent(shadowOf(cancel).savedIntent).startCommand(0, 2)
        waitUntil { results.isNotEmpty() }
        assertEquals(listOf("video_created_failed"), results)
        assertFalse(File(ctl.get().outputPath).exists())
        assertTrue(shadowOf(ctl.get()).isStoppedBySelf)
    }
}
