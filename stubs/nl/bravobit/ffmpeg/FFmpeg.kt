// Stand-in for nl.bravobit.ffmpeg (FFmpeg Android wrapper): runs the system ffmpeg binary found on PATH.
package nl.bravobit.ffmpeg

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException

class FFmpeg private constructor() {

    private val binary: File?
        get() = System.getenv("PATH").orEmpty().split(File.pathSeparator)
            .map { File(it, "ffmpeg") }.firstOrNull { it.isFile && it.canExecute() }

    val isSupported: Boolean
        get() = binary != null

    /** Runs `ffmpeg -y <cmd>` in a background thread; output is stderr merged into stdout, one onProgress per line; a quit run fails. */
    fun execute(cmd: Array<String>, handler: ExecuteBinaryResponseHandler): FFtask {
        val main = Handler(Looper.getMainLooper())
        main.post { handler.onStart() }
        val process = try {
            ProcessBuilder(listOf(binary?.path ?: "ffmpeg", "-y") + cmd).redirectErrorStream(true).start()
        } catch (e: IOException) {
            main.post { handler.onFailure(e.message); handler.onFinish() }
            return FFtask(null)
        }
        val task = FFtask(process)
        Thread {
            val output = StringBuilder()
            try {
                process.inputStream.bufferedReader().forEachLine { line ->
                    output.append(line).append('\n')
                    main.post { handler.onProgress(line) }
                }
            } catch (e: IOException) {
            }
            val code = process.waitFor()
            main.post {
                if (code == 0 && !task.quit) handler.onSuccess(output.toString()) else handler.onFailure(output.toString())
                handler.onFinish()
            }
        }.start()
        return task
    }

    companion object {
        private val instance = FFmpeg()

        @JvmStatic
        fun getInstance(context: Context): FFmpeg = instance
    }
}
