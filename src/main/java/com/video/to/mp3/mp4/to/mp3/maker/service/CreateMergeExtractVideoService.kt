/*
 * Runs FFmpeg jobs in a started foreground service: joining several videos into one MP4, or
 * pulling the audio track of one video into an MP3. onStartCommand picks the job from the intent
 * extras, posts an ongoing notification, then starts the FFmpeg command. The async FFmpeg
 * callbacks delete partial output on failure, send a local broadcast, and turn the same
 * notification into a final success or failure notice before the service stops itself. The fields
 * outputPath, ffTask, mBuilder and mNotificatioId are shared between the job start, its callbacks
 * and the cancel action, so showNotification must run before any result notification.
 */
package com.video.to.mp3.mp4.to.mp3.maker.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.deep.videotrimmer.utils.FileUtils
import com.video.to.mp3.mp4.to.mp3.maker.ACTION_CANCEL_MERGING
import com.video.to.mp3.mp4.to.mp3.maker.AUDIO_CREATED
import com.video.to.mp3.mp4.to.mp3.maker.AUDIO_EXTRACT_FAILED
import com.video.to.mp3.mp4.to.mp3.maker.EVENT_EXTRACT_AUDIO
import com.video.to.mp3.mp4.to.mp3.maker.EVENT_MERGE_VIDEO
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_AUDIO_STUDIO
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_EXTRACT_AUDIO
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_MEDIA
import com.video.to.mp3.mp4.to.mp3.maker.LIST_VIDEO
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.SELECTED_AUDIO
import com.video.to.mp3.mp4.to.mp3.maker.SERVICE_REQUEST_ID
import com.video.to.mp3.mp4.to.mp3.maker.START_APPLICATION
import com.video.to.mp3.mp4.to.mp3.maker.VIDEO_CREATED
import com.video.to.mp3.mp4.to.mp3.maker.VIDEO_CREATE_FAILED
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.ui.AudioSelectActivity
import com.video.to.mp3.mp4.to.mp3.maker.ui.MainActivity
import com.video.to.mp3.mp4.to.mp3.maker.ui.MyStudioActivity
import com.video.to.mp3.mp4.to.mp3.maker.utils.AudioUtility
import com.video.to.mp3.mp4.to.mp3.maker.utils.NotificationHelper
import com.video.to.mp3.mp4.to.mp3.maker.utils.RealPathUtil

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg
import nl.bravobit.ffmpeg.FFtask

class CreateMergeExtractVideoService : Service() {
    val TAG: String=CreateMergeExtractVideoService::class.java.simpleName
    /**
     * Set by mergeVideo or extractAudio before the job starts; the failure callbacks and the
     * cancel branch read it to delete a partly written output file.
     */
    var outputPath: String = ""
    /**
     * Handle of the running FFmpeg process; the cancel branch sends it a quit signal, and it stays
     * null until the first job starts.
     */
    private var ffTask: FFtask? = null
    var mListOfSelectedVideos : ArrayList<Media> = ArrayList()

    /**
     * Built once in showNotification and then changed by the result methods, which post it again
     * under mNotificatioId so the final notice replaces the progress notice.
     */
    private var mBuilder: NotificationCompat.Builder? = null
    private var mNotificatioId: Int = 0
    private var mNotificationManager: NotificationManager? = null


    override fun onCreate() {
        super.onCreate()

        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Extras are checked in a fixed order: SELECTED_AUDIO first, then EXTRA_EXTRACT_AUDIO, then
     * LIST_VIDEO, and cancel last, so an intent that carries both LIST_VIDEO and
     * ACTION_CANCEL_MERGING starts a merge.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {

            // This branch stores the list and posts a notification with empty text, but it starts
            // no FFmpeg job.
            if (intent.hasExtra(SELECTED_AUDIO)) {
                mListOfSelectedVideos = intent.getParcelableArrayListExtra(LIST_VIDEO)

                if (FFmpeg.getInstance(this).isSupported) {
                    val selectedMedia =
                        intent.extras?.get(SELECTED_AUDIO) as Media

                    val title = resources.getString(R.string.app_name)
                    showNotification(title, "")

                }
            } else {

                if (intent.hasExtra(EXTRA_EXTRACT_AUDIO)) {
                    // Extraction runs only when a media extra is present and FFmpeg reports
                    // support for the device; otherwise the intent does nothing.
                    if (intent.hasExtra(EXTRA_MEDIA) && FFmpeg.getInstance(this).isSupported) {
                        val selectedVideo =
                            intent.extras?.get(EXTRA_MEDIA) as Media

                        val title = resources.getString(R.string.app_name)
                        val msg = getString(R.string.msg_extract_audio_from_video)

                        showNotification(title, msg)
                        extractAudio(selectedVideo)

                    }

                } else {

                    if (intent.hasExtra(LIST_VIDEO)) {

                        mListOfSelectedVideos = intent.getParcelableArrayListExtra(LIST_VIDEO)

                        if (FFmpeg.getInstance(this).isSupported) {

                            val title = resources.getString(R.string.app_name)
                            val msg = getString(R.string.msg_creating_video_in_progress)

                            showNotification(title, msg)
                            mergeVideo()

                        }
                    } else if (intent.hasExtra(ACTION_CANCEL_MERGING)) {

                        // Reached from the Cancel action that showNotification attaches; it stops
                        // FFmpeg, removes the partial output file, and removes the notification
                        // through stopForeground(true).
                        ffTask?.sendQuitSignal()
                        val file= File(outputPath)
                        if(file.exists())
                            file.delete()

                        stopForeground(true)
                        stopSelf()
                    }
                }
            }
        }
        // Returns the base Service's value for every intent, whichever branch ran.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Joins the videos in mListOfSelectedVideos in list order into one file in the app's main
     * directory.
     */
    private fun mergeVideo()
    {

        // The name is "merged_" plus the current local time in yyyyMMdd_HHmmss form, so two merges
        // started within the same second get the same name.
        val output: String = "merged_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".mp4"

        val outputDirectory = FileUtils.getAppMainDirectory(this)

        outputPath=outputDirectory.absolutePath+ File.separator+output

        // The concat demuxer reads the input paths from the list file. "-safe 0" lets it accept
        // absolute paths, and "-c copy" joins the streams without re-encoding them.
        val cmd= arrayListOf("-f", "concat", "-safe", "0", "-i",
            generateList(ArrayList(mListOfSelectedVideos.map { RealPathUtil.getPathFromUri(this, it.uri) })),
            "-c", "copy", outputPath)

        val videoCreateArray = cmd.toTypedArray()
        Log.d(TAG, "Complete Command = " + videoCreateArray.toString())


        // execute returns at once; the handler below is called back as the process runs and ends.
        ffTask = FFmpeg.getInstance(this).execute(videoCreateArray, object :
            ExecuteBinaryResponseHandler() {
            override fun onStart() {
                Log.d(TAG, "onStart")
            }

            override fun onProgress(message: String?) {
                Log.d(TAG, "onProgress = " + message)
            }

            // Deletes the incomplete merged file before it reports failure by broadcast and by
            // notification.
            override fun onFailure(message: String?) {
                Log.d(TAG, "onFailure = " + message)

                val file= File(outputPath)
                if(file.exists())
                    file.delete()

                sendBroadCastVideoCreationFailed()
                showFailedNotification(getString(R.string.msg_merging_video_failed))

            }

            override fun onSuccess(message: String?) {
                Log.d(TAG, "onSuccess = " + message)

                sendBroadCastVideoCreationSuccess()
                showSuccessVideoCreationNotification()
            }

            // Runs after either onSuccess or onFailure. stopForeground(false) leaves the final
            // notice on screen while the service stops.
            override fun onFinish() {
                Log.d(TAG, "onFinish = ")

                stopForeground(false)
                stopSelf()
            }
        })

    }

    /**
     * Writes one concat-demuxer line per input into a new temp file and returns that file's
     * absolute path. For example, inputs /a.mp4 and /b.mp4 give two lines: file '/a.mp4' and file
     * '/b.mp4'.
     */
    private fun generateList(inputs: ArrayList<String>): String {
        var listFile: File? = null
        var fw: BufferedWriter? = null
        var osw: OutputStreamWriter? = null
        var fstream: FileOutputStream? = null
        try {
            // createTempFile adds a unique part between the prefix and the suffix, so each call
            // writes a new file.
            listFile = File.createTempFile("ffmpeg-list", ".txt")
            fstream = FileOutputStream(listFile)
            osw = OutputStreamWriter(fstream)
            fw = BufferedWriter(osw)
            for (input in inputs) {
                fw.write("file '" + input + "'\n")
                Log.d(TAG, "Writing to list file: file '$input'")
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // On a write error the method returns "/" in place of a list file path.
            return "/"
        } finally {
            try {
                // Closing the BufferedWriter flushes the buffered lines and also closes the
                // wrapped writer and stream.
                fw?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        Log.d(TAG, "Wrote list file to " + listFile!!.absolutePath)
        return listFile!!.absolutePath
    }

    /**
     * Converts the audio of one video into an MP3 in the app's audio directory, named "audio_"
     * plus a timestamp.
     */
    private fun extractAudio(selectedMedia: Media) {
        val output: String = "audio_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".mp3"

        val outputDirectory = FileUtils.getAppAudioDirectory(this)

        outputPath=outputDirectory.absolutePath+ File.separator+output

        // "-vn" drops the video stream; the audio is re-encoded as MP3 at 44100 Hz, in 2 channels,
        // at 192 kbit/s.
        val videoExtractorCmd = arrayOf(
            "-i",
            RealPathUtil.getPathFromUri(this@CreateMergeExtractVideoService,selectedMedia.uri),
            "-vn", "-ar", "44100",
            "-ac", "2", "-ab", "192k", "-f", "mp3",
            outputPath,"-threads","3"
        )

        ffTask = FFmpeg.getInstance(this).execute(videoExtractorCmd, object :
            ExecuteBinaryResponseHandler() {
            override fun onStart() {
                Log.d(TAG, "onStart")
            }

            override fun onProgress(message: String?) {
                Log.d(TAG, "onProgress = " + message)
            }

            override fun onFailure(message: String?) {
                Log.d(TAG, "onFailure = " + message)
                val file= File(outputPath)
                if(file.exists())
                    file.delete()

                // stopForeground(true) removes the progress notification; showFailedNotification
                // then posts the failure notice again under the same id.
                stopForeground(true)
                sendBroadCastAudioCreationFailed()
                showFailedNotification(getString(R.string.msg_video_has_no_audio_stream))
            }

            override fun onSuccess(message: String?) {
                Log.d(TAG, "onSuccess = " + message)

                // The saved title is the file name without ".mp3", for example "audio_" plus the
                // timestamp.
                AudioUtility.notifyAudioSaved(getContext(), output.replace(".mp3",""), outputPath,
                    AudioUtility.getDurationOfAudio(getContext(), outputPath))

                sendBroadCastAudioExtractionSuccess()
                // The progress notification is removed here, then posted again under the same id
                // as the success notice.
                stopForeground(true)
                showSuccessAudioCreationNotification(getString(R.string.msg_audio_extracted_from_video))
            }

            override fun onFinish() {
                Log.d(TAG, "onFinish = ")

                stopForeground(false)
                stopSelf()
            }
        })


    }

    /**
     * All four broadcast helpers use LocalBroadcastManager, so only receivers in this app's
     * process get them. Receivers tell them apart by the action (EVENT_EXTRACT_AUDIO or
     * EVENT_MERGE_VIDEO) and by which boolean extra is set.
     */
    private fun sendBroadCastAudioCreationFailed() {
        val intent = Intent()
        intent.action = EVENT_EXTRACT_AUDIO
        intent.putExtra(AUDIO_EXTRACT_FAILED, true)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun sendBroadCastVideoCreationFailed() {
        val intent = Intent()
        intent.action = EVENT_MERGE_VIDEO
        intent.putExtra(VIDEO_CREATE_FAILED, true)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun sendBroadCastVideoCreationSuccess() {
        val intent = Intent()
        intent.action = EVENT_MERGE_VIDEO
        intent.putExtra(VIDEO_CREATED, true)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun sendBroadCastAudioExtractionSuccess() {
        val intent = Intent()
        intent.action = EVENT_EXTRACT_AUDIO
        intent.putExtra(AUDIO_CREATED, true)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Makes the service foreground with an ongoing notification that shows an indeterminate
     * progress bar, a tap target and a Cancel action.
     */
    private fun showNotification(title: String, msg: String) {

        val calendar = Calendar.getInstance(Locale.ENGLISH)
        // Converting the epoch milliseconds to Int keeps only the low 32 bits, so the id changes
        // per job and may be negative.
        mNotificatioId = calendar.timeInMillis.toInt()

        val resultIntent = Intent(this@CreateMergeExtractVideoService, MainActivity::class.java)
        resultIntent.setAction(START_APPLICATION)
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // A tap opens MainActivity in a new task and clears any existing task.
        val intentStart = PendingIntent.getActivity(
            this@CreateMergeExtractVideoService,
            SERVICE_REQUEST_ID,
            resultIntent,
            0
        )

        // The Cancel action sends this intent back to this service, where onStartCommand finds the
        // ACTION_CANCEL_MERGING extra and stops the job.
        val intentCancelAction = Intent(
            this@CreateMergeExtractVideoService,
            CreateMergeExtractVideoService::class.java
        )
        intentCancelAction.action = ACTION_CANCEL_MERGING
        intentCancelAction.putExtra(ACTION_CANCEL_MERGING, true)
        val pendingIntentCancel = PendingIntent.getService(
            this@CreateMergeExtractVideoService,
            SERVICE_REQUEST_ID,
            intentCancelAction,
            0
        )

        val notificationHelper =
            NotificationHelper(this@CreateMergeExtractVideoService)
        mBuilder = notificationHelper.getNotificationBuilder()

        // If the helper returns no builder, no foreground notification is posted and the later
        // result methods do nothing.
        if (mBuilder != null) {
            mBuilder?.apply {
                // setProgress(100, 0, true) shows an indeterminate bar, since the job reports no
                // percentage.
                setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentIntent(intentStart)
                    .setOngoing(true)
                    .setSound(null)
                    .setProgress(100, 0, true)

                mBuilder?.addAction(
                    R.mipmap.ic_cancel_action,
                    getString(R.string.label_cancel),
                    pendingIntentCancel
                )
            }

            startForeground(mNotificatioId, mBuilder!!.build())

        }
    }

    /**
     * Turns the job notification into a dismissible error notice with the given text.
     */
    private fun showFailedNotification(errMsg: String) {

        mBuilder?.apply {
            // mActions is the builder's list of actions; clearing it removes the Cancel button,
            // which has no use once the job has ended.
            mActions?.clear()
        }

        mBuilder?.setOngoing(false)

        mBuilder?.setAutoCancel(true)

        // A max of 0 with indeterminate false removes the progress bar.
        mBuilder?.setContentText(errMsg)?.setProgress(0, 0, false)

        mNotificationManager?.notify(mNotificatioId, mBuilder?.build())
    }

    /**
     * Replaces the job notification with a success notice whose View action opens
     * AudioSelectActivity with EXTRA_AUDIO_STUDIO set.
     */
    private fun showSuccessAudioCreationNotification(successMsg: String) {
        val resultIntent = Intent(this@CreateMergeExtractVideoService, AudioSelectActivity::class.java)
        resultIntent.putExtra(EXTRA_AUDIO_STUDIO,true)
        resultIntent.setAction(START_APPLICATION)
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // FLAG_UPDATE_CURRENT writes this intent's extras into any existing matching
        // PendingIntent, so the EXTRA_AUDIO_STUDIO flag is delivered.
        val intentStart = PendingIntent.getActivity(
            this@CreateMergeExtractVideoService,
            SERVICE_REQUEST_ID,
            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        mBuilder?.apply {
            mActions?.clear()
        }

        mBuilder?.setOngoing(false)

        mBuilder?.addAction(
            R.mipmap.ic_view_results,
            getString(R.string.label_view),
            intentStart
        )

        mBuilder?.setContentText(successMsg)?.setProgress(0, 0, false)
        mNotificationManager?.notify(mNotificatioId, mBuilder?.build())
    }

    /**
     * Replaces the merge notification with a dismissible success notice whose View action opens
     * MyStudioActivity.
     */
    private fun showSuccessVideoCreationNotification() {

        val resultIntent = Intent(this@CreateMergeExtractVideoService, MyStudioActivity::class.java)
        resultIntent.setAction(START_APPLICATION)
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        val intentStart = PendingIntent.getActivity(
            this@CreateMergeExtractVideoService,
            SERVICE_REQUEST_ID,
            resultIntent, 0
        )

        mBuilder?.apply {
            mActions?.clear()
        }

        mBuilder?.setOngoing(false)

        mBuilder?.setAutoCancel(true)

        mBuilder?.addAction(
            R.mipmap.ic_view_results,
            getString(R.string.label_view),
            intentStart
        )

        mBuilder?.setContentText(getString(R.string.msg_merging_video_success))?.setProgress(0, 0, false)
        mNotificationManager?.notify(mNotificatioId, mBuilder?.build())
    }

    /**
     * Gives the inner FFmpeg handler the service as a Context, because inside the anonymous object
     * `this` is the handler.
     */
    private fun getContext() : Context{
        return this@CreateMergeExtractVideoService
    }
}
