// Stand-in for nl.bravobit.ffmpeg (FFmpeg Android wrapper): callbacks of one ffmpeg run, all on the main looper.
package nl.bravobit.ffmpeg

open class ExecuteBinaryResponseHandler {
    open fun onStart() {}
    open fun onProgress(message: String?) {}
    open fun onFailure(message: String?) {}
    open fun onSuccess(message: String?) {}
    open fun onFinish() {}
}
