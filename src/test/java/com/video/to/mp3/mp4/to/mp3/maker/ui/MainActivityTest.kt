/*
 * Checks the home screen's tiles, its permission handling, the rate and share actions, and the
 * alternative trimmer's starter. Each Tile pairs a clickable view id with four things: the screen
 * it must open, the boolean extra that names its mode (or none), and the request code used when
 * permissions are missing. JUnit makes a new instance for every test method, so main is built
 * fresh for each test. Started intents are popped from the shadow's queue in order.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.Manifest.permission.*
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.widget.TextView
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.grantStorageAndMic
import com.video.to.mp3.mp4.to.mp3.maker.waitUntil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = Robolectric.buildActivity(MainActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    private val vs = VideoSelectActivity::class.java
    private val au = AudioSelectActivity::class.java
    private val tr = AudioTrimmerActivity::class.java
    private val ms = MediaSelectMergingActivity::class.java
    private val st = MyStudioActivity::class.java
    /**
     * The text and picture views of a tile must behave alike, so both are listed with the same
     * expectations; merge has only a text entry.
     */
    private val tiles = listOf(
        Tile(R.id.txt_trimmer, vs, null, 100), Tile(R.id.view_video_trimmer, vs, null, 100),
        Tile(R.id.txt_audio_cutter, au, "extra_audio_cutter", 108), Tile(R.id.view_picture_audio_cutter, au, "extra_audio_cutter", 108),
        Tile(R.id.txt_record_audio, tr, "extra_record_audio", 110), Tile(R.id.view_record_audio, tr, "extra_record_audio", 110),
        Tile(R.id.txt_extract_audio, vs, "extract_audio", 103), Tile(R.id.view_picture_audio_extractor, vs, "extract_audio", 103),
        Tile(R.id.txt_create_video, ms, "action_create_video", 109), Tile(R.id.view_picture_create_video, ms, "action_create_video", 109),
        Tile(R.id.txt_my_studio, st, null, 105), Tile(R.id.view_my_studio, st, null, 105), Tile(R.id.txt_merge_video, ms, null, 107))

    data class Tile(val id: Int, val screen: Class<*>, val mode: String?, val code: Int)

    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    /**
     * Reads the message of the latest dialog, and fails through !! if that dialog is not showing.
     */
    private fun message() = ShadowDialog.getLatestDialog().takeIf { it.isShowing }!!.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * The extras must be exactly the mode key and nothing more. setOfNotNull(null) is empty, so a
     * tile without a mode demands no extras at all.
     */
    private fun assertOpens(t: Tile) {
        val i = shadowOf(main).nextStartedActivity
        assertEquals(t.screen.name, i.component!!.className)
        assertEquals(setOfNotNull(t.mode), i.extras?.keySet() ?: emptySet<String>())
        if (t.mode != null) assertTrue(i.getBooleanExtra(t.mode, false))
    }

    /** With permissions granted each tile opens its screen in its mode. */
    @Test
    fun tilesOpenTheirScreens() {
        grantStorageAndMic()
        // Each click is checked at once, since nextStartedActivity pops the oldest started intent.
        tiles.forEach { click(it.id); assertOpens(it) }
    }

    /** Without permissions a tap asks; a denial asks again, a permanent one opens settings, a grant runs the action. */
    @Test
    fun tilesAskForPermissions() {
        val storage = listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        tiles.forEach {
            click(it.id)
            val req = shadowOf(main).lastRequestedPermission
            assertEquals(it.code, req.requestCode)
            // Only codes 108 (audio cutter) and 110 (recording) add RECORD_AUDIO to the storage
            // pair, in this order.
            assertEquals(if (it.code in listOf(108, 110)) storage + RECORD_AUDIO else storage, req.requestedPermissions.toList())
            // While permissions are missing nothing may start; ?.component also accepts an empty
            // queue.
            assertNull(shadowOf(main).nextStartedActivity?.component)
        }
        val perms = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECORD_AUDIO)
        val pm = shadowOf(app.packageManager)
        // While a rationale is allowed, a denial shows the app's own explanation dialog.
        perms.forEach { pm.setShouldShowRequestPermissionRationale(it, true) }
        main.onRequestPermissionsResult(108, perms, IntArray(3) { PERMISSION_DENIED })
        waitUntil(5) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.msg_permission_please_give_us_storage_permission), message())
        // Without a rationale, the same denial counts as permanent, and EasyPermissions starts its
        // settings holder activity for result.
        perms.forEach { pm.setShouldShowRequestPermissionRationale(it, false) }
        main.onRequestPermissionsResult(108, perms, IntArray(3) { PERMISSION_DENIED })
        val settings = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, settings.component!!.className)
        // Building the holder activity shows its dialog, whose text is the library's ask-again
        // rationale.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity::class.java, settings).setup()
        assertEquals(app.getString(pub.devrel.easypermissions.R.string.rationale_ask_again), message())
        grantStorageAndMic()
        main.onRequestPermissionsResult(108, perms, IntArray(3) { PERMISSION_GRANTED })
        // tiles[2] is the audio cutter's text tile, which matches the request code 108 used above.
        assertOpens(tiles[2])
    }

    /** Rate us opens the store page, share offers the download text. */
    @Test
    fun rateAndShare() {
        click(R.id.txt_rate_us)
        val rate = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // The store link is built from the package name.
        assertEquals("market://details?id=" + app.packageName, rate.dataString)
        click(R.id.txt_share)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(app.getString(R.string.msg_download_app)))
    }

    /** The alternative trimmer is started for result and shows its layout. */
    @Test
    fun alternativeTrimmerOpens() {
        // Starts the alternative trimmer from main for result, with request code 5.
        AudioTrimmerActivityAlternative.intent(main, 5)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(5, started.requestCode)
        val screen = Robolectric.buildActivity(AudioTrimmerActivityAlternative::class.java, started.intent).setup().get()
        assertNotNull(screen.findViewById<View>(R.id.txt_title))
    }
}
