/*
 * Checks the file explorer's data layer on Robolectric against real files that ffmpeg writes to
 * external storage. One test lays out audio, picture and video files in the root and in a clips
 * folder. It then checks the video listing over all storage, sorted newest first, and the audio
 * listing limited to a single folder. The other test checks that StorageHelper.deleteFile removes
 * a file and returns true.
 */
package com.video.to.mp3.mp4.to.mp3.maker.fileexplorer

import com.video.to.mp3.mp4.to.mp3.maker.TestMedia
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.data.StorageHelper
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Album
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.provider.CPHelper
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort.MediaComparators
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort.SortingMode
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort.SortingOrder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaListingTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Listings keep the album's kind of file, walk storage or only the album's folder, newest first. */
    @Test
    fun listsOnlyTheAlbumsMedia() {
        File(TestMedia.storage(), "clips").mkdir()
        TestMedia.tone("a.mp3")
        TestMedia.picture("a.png", "red")
        val old = TestMedia.video("a.mp4")
        val new = TestMedia.video("clips/b.mp4")
        val clipTone = TestMedia.tone("clips/c.mp3")
        // Fixed times make the DATE sort predictable: with DESCENDING order, b.mp4 at 2,000,000 ms
        // must come before a.mp4 at 1,000,000 ms.
        old.setLastModified(1_000_000)
        new.setLastModified(2_000_000)
        // The all-media album walks every folder, so both mp4 files must appear, while a.mp3,
        // c.mp3 and a.png must not.
        val videos = CPHelper.getAllVideosFromStorage(app, Album.getAllMediaAlbum()).toList().blockingGet()
            .sortedWith(MediaComparators.getComparator(SortingMode.DATE, SortingOrder.DESCENDING))
        assertEquals(listOf(new.path, old.path), videos.map { it.path })
        assertTrue(videos.all { it.isVideo })
        // Pointing the album's path at clips leaves c.mp3 as the only audio, so the root's a.mp3
        // must be left out.
        val album = Album.getAllMediaAlbum().apply { path = new.parent }
        val audio = CPHelper.getAudioMediaFromStorage(app, album).blockingIterable().toList()
        assertEquals(listOf(clipTone.path), audio.map { it.path })
    }

    /** Deleting a media file removes it and reports success. */
    @Test
    fun deleteFileRemovesIt() {
        val file = File(TestMedia.storage(), "x.mp3").apply { writeText("x") }
        assertTrue(StorageHelper.deleteFile(app, file))
        assertFalse(file.exists())
    }
}
