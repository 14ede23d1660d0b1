// Stand-in for nl.bravobit.ffmpeg (FFmpeg Android wrapper): a running ffmpeg process.
package nl.bravobit.ffmpeg

import java.io.IOException

class FFtask internal constructor(private val process: Process?) {

    @Volatile
    internal var quit = false

    /** Asks ffmpeg to stop by typing "q" on its stdin; kills it if that fails. */
    fun sendQuitSignal() {
        if (process == null) return
        quit = true
        try {
            process.outputStream.write("q\n".toByteArray())
            process.outputStream.flush()
        } catch (e: IOException) {
            process.destroy()
        }
    }
}
