/*
 * Streams matching files as Media through an RxJava Observable. The work runs only when someone
 * subscribes, on the subscribing thread unless a scheduler is applied. An album with no path walks
 * external storage recursively. An album with a path lists only the direct children of that
 * folder. Each file is kept when its lower-cased extension is in the mode's set. Audio and video
 * items also get a duration read from the file's metadata, which opens every kept file.
 */
package com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.provider

import android.content.Context
import android.os.Environment
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.filter.FilterMode
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Album
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.utils.AudioUtility
import io.reactivex.Observable
import java.io.File

/**
 * Lists media files from the file system. An album with a path lists that folder only (not
 * recursive); an album without one walks the whole external storage.
 */
object CPHelper {

    /**
     * Extensions without the dot, matched against File.extension lower-cased, so "Clip.MP4" gives
     * "mp4" and counts as VIDEO.
     */
    private val EXTENSIONS = mapOf(
        FilterMode.AUDIO to setOf("mp3", "m4a", "aac", "wav", "ogg", "amr", "flac"),
        FilterMode.VIDEO to setOf("mp4", "3gp", "mkv", "webm", "avi", "mov"),
        FilterMode.IMAGES to setOf("jpg", "jpeg", "png", "webp", "bmp", "gif")
    )

    @JvmStatic
    fun getMediasFromStorage(context: Context, album: Album): Observable<Media> =
        getMedias(context, album, album.filterMode)

    /**
     * Ignores album.filterMode and always lists videos, the same as getVideoMediaFromStorage.
     */
    @JvmStatic
    fun getAllVideosFromStorage(context: Context, album: Album): Observable<Media> =
        getMedias(context, album, FilterMode.VIDEO)

    @JvmStatic
    fun getVideoMediaFromStorage(context: Context, album: Album): Observable<Media> =
        getMedias(context, album, FilterMode.VIDEO)

    @JvmStatic
    fun getAudioMediaFromStorage(context: Context, album: Album): Observable<Media> =
        getMedias(context, album, FilterMode.AUDIO)

    private fun getMedias(context: Context, album: Album, mode: FilterMode): Observable<Media> =
        Observable.create { emitter ->
            val path = album.path
            // Null and "" both mean the whole external storage; walkTopDown also yields
            // directories, which the filter below drops.
            val files = if (path.isNullOrEmpty()) {
                Environment.getExternalStorageDirectory().walkTopDown()
            } else {
                // listFiles returns null for a missing or unreadable folder; that becomes an empty
                // sequence, so the Observable completes with no items.
                File(path).listFiles()?.asSequence() ?: emptySequence()
            }
            val extensions = EXTENSIONS.getValue(mode)
            // An exception thrown in this loop reaches subscribers as onError through
            // Observable.create.
            files.filter { it.isFile && it.extension.lowercase() in extensions }.forEach { file ->
                val media = Media(file)
                media.isVideo = mode == FilterMode.VIDEO
                if (mode != FilterMode.IMAGES) {
                    // Images skip the metadata read and keep duration 0; an unreadable audio or
                    // video file also gets 0.
                    media.duration = AudioUtility.getDurationOfAudio(context, file.absolutePath)
                }
                emitter.onNext(media)
            }
            emitter.onComplete()
        }
}
