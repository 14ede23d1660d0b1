package com.video.to.mp3.mp4.to.mp3.maker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** Media made at test time with the ffmpeg binary, in the device's external storage. */
object TestMedia {

    fun storage(): File = Environment.getExternalStorageDirectory()

    /** A video of [seconds] seconds, with a sine sound track unless [withSound] is false. */
    fun video(name: String, seconds: Int = 2, withSound: Boolean = true): File {
        val out = File(storage(), name)
        val sound = if (withSound) listOf("-f", "lavfi", "-i", "sine=duration=$seconds", "-c:a", "aac") else emptyList()
        ffmpeg(listOf("-f", "lavfi", "-i", "testsrc=duration=$seconds:size=160x120:rate=10") + sound +
                listOf("-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest", out.path))
        return known(out, seconds * 1000L)
    }

    /** A sine tone MP3 of [seconds] seconds. */
    fun tone(name: String, seconds: Int = 3): File {
        val out = File(storage(), name)
        ffmpeg(listOf("-f", "lavfi", "-i", "sine=duration=$seconds", out.path))
        return known(out, seconds * 1000L)
    }

    fun picture(name: String, colour: String): File {
        val out = File(storage(), name)
        ffmpeg(listOf("-f", "lavfi", "-i", "color=c=$colour:size=64x48", "-frames:v", "1", out.path))
        return out
    }

    /** Length of a media file as ffprobe reads it, in milliseconds. */
    fun durationMs(file: File): Long = (probe(file, "-show_entries", "format=duration").toDouble() * 1000).toLong()

    fun hasSound(file: File): Boolean = probe(file, "-select_streams", "a", "-show_entries", "stream=codec_type").isNotEmpty()

    private fun probe(file: File, vararg entries: String): String {
        val p = ProcessBuilder(listOf("ffprobe", "-v", "error") + entries + listOf("-of", "csv=p=0", file.path))
            .redirectErrorStream(true).start()
        val text = p.inputStream.bufferedReader().readText().trim()
        p.waitFor()
        return text
    }

    /** Robolectric's MediaMetadataRetriever reads nothing from files: it is told the length. */
    private fun known(file: File, ms: Long): File {
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, ms.toString())
        return file
    }

    private fun ffmpeg(args: List<String>) {
        val p = ProcessBuilder(listOf("ffmpeg", "-y", "-v", "error") + args).redirectErrorStream(true).start()
        val log = p.inputStream.bufferedReader().readText()
        assertTrue(log, p.waitFor() == 0)
    }
}

/** Runs the main looper until [done] holds: RxJava and the ffmpeg stand-in post their results there. */
fun waitUntil(seconds: Int = 30, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

fun grantStorageAndMic() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
}

/** The intent a companion starter sends from a plain host activity. */
fun started(start: (Activity) -> Unit): Intent {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    start(host)
    return shadowOf(host).nextStartedActivity
}

/** Clicks [id] inside row [pos] once the list has it; returns the row. */
fun RecyclerView.click(pos: Int, id: Int = R.id.item_media): View {
    waitUntil { (adapter?.itemCount ?: 0) > pos }
    val spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
    measure(spec, spec)
    layout(0, 0, 1080, 1080)
    val row = findViewHolderForAdapterPosition(pos)!!.itemView
    row.findViewById<View>(id).performClick()
    return row
}

/** Clicks a button of the latest dialog; returns its text. */
fun dialogButton(which: Int): CharSequence {
    val button = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)
    button.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return button.text
}
