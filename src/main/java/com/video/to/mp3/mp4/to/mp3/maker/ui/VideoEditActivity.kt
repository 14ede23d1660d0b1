/*
 * Builds a slideshow video from media items passed in by intent, previews it on a GL texture view,
 * and records it to an MP4 file. onCreate fills the filter and transition menus, wires a
 * PhotoMoviePlayer to a GLTextureMovieRender, and then turns the intent's Media list into file
 * paths and PhotoData so the player can prepare and start. The filter and transition menus are
 * inflated from ViewStubs on first use. Picking a filter swaps it on the shared preview renderer,
 * while picking a transition rebuilds the PhotoMovie from the current photo source and prepares
 * the player again. Saving pauses the preview and hands GLMovieRecorder a second movie and
 * renderer built from the same source, transition type and renderer, plus the chosen music.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub

import androidx.core.content.FileProvider

import com.deep.videotrimmer.utils.FileUtils
import com.hw.photomovie.PhotoMovie
import com.hw.photomovie.PhotoMovieFactory
import com.hw.photomovie.PhotoMoviePlayer
import com.hw.photomovie.model.PhotoData
import com.hw.photomovie.model.PhotoSource
import com.hw.photomovie.model.SimplePhotoData
import com.hw.photomovie.record.GLMovieRecorder
import com.hw.photomovie.render.GLSurfaceMovieRenderer
import com.hw.photomovie.render.GLTextureMovieRender
import com.hw.photomovie.render.GLTextureView
import com.hw.photomovie.timer.IMovieTimer
import com.hw.photomovie.util.MLog
import com.video.to.mp3.mp4.to.mp3.maker.BaseActivity
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_AUDIO_URI
import com.video.to.mp3.mp4.to.mp3.maker.LIST_VIDEO
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.RC_SELECT_AUDIO
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.utils.AlertDialogHelper
import com.video.to.mp3.mp4.to.mp3.maker.utils.CommonUtils
import com.video.to.mp3.mp4.to.mp3.maker.widget.FilterItem
import com.video.to.mp3.mp4.to.mp3.maker.widget.FilterType
import com.video.to.mp3.mp4.to.mp3.maker.widget.MovieFilterView
import com.video.to.mp3.mp4.to.mp3.maker.widget.MovieTransferView
import com.video.to.mp3.mp4.to.mp3.maker.widget.TransferItem

import java.io.File
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale

/**
 * Acts as the player's IMovieTimer.MovieListener, registered in initMoviePlayer, and as the click
 * handler for the bottom-bar buttons.
 */
class VideoEditActivity : BaseActivity(), IMovieTimer.MovieListener, View.OnClickListener {

    /**
     * Filter menu entries; built once in initFilters and handed to the filter view when that view
     * is first inflated.
     */
    lateinit var mFilters: LinkedList<FilterItem>
    private var mFilterView: MovieFilterView? = null
    lateinit var mPhotoMoviePlayer: PhotoMoviePlayer
    /**
     * Transition menu entries; built once in initTransfers and handed to the transfer view when
     * that view is first inflated.
     */
    lateinit var mTransfers: LinkedList<TransferItem>
    private var mTransferView: MovieTransferView? = null
    /**
     * Set from the audio picker result. It is applied again whenever the player's data source is
     * replaced, and saveVideo resolves it to a path for the recording.
     */
    var mMusicUri: Uri? = null
    /**
     * Assigned a fresh file on each saveVideo call, then read by the media scan and the share
     * action once recording finishes.
     */
    var mOutPutFilePath: File? = null
    val TAG = VideoEditActivity::class.java.simpleName
    /**
     * Current transition type. startPlay, a transition selection and saveVideo all read it, so the
     * recording uses the same transition as the preview.
     */
    var mMovieType = PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS
    /**
     * Movie currently loaded in the player; its photoSource is reused when the transition changes
     * and when recording.
     */
    var mPhotoMovie: PhotoMovie<*>? = null
    /**
     * Preview renderer. Filters are set on it, and saveVideo wraps it in the recording renderer.
     */
    private var mMovieRenderer: GLSurfaceMovieRenderer? = null

    /**
     * initMoviePlayer must run before getPictureToCreateVideo, because onPhotoPick stops, feeds
     * and prepares mPhotoMoviePlayer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_edit)
        initFilters()
        initTransfers()
        initMoviePlayer()
        getPictureToCreateVideo()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.movie_filter_txt -> {
                onFilterClick()
            }
            R.id.movie_transfer_txt -> {
                onTransferClick()
            }
            R.id.movie_music_txt -> {
                AudioSelectActivity.intent(getActivity(), RC_SELECT_AUDIO)
            }
            R.id.movie_next -> {
                saveVideo()
            }
        }
    }

    /**
     * Each Media Uri is resolved to a file path with FileUtils.getPath, and the path list goes to
     * onPhotoPick; without the LIST_VIDEO extra, nothing is loaded.
     */
    private fun getPictureToCreateVideo() {
        if (intent != null && intent.hasExtra(LIST_VIDEO)) {
            val listVideo = intent.getParcelableArrayListExtra<Media>(LIST_VIDEO)
            val videoPath = ArrayList<String>()
            listVideo.forEach {
                videoPath.add(FileUtils.getPath(getActivity(), it.getUri()))
            }

            onPhotoPick(videoPath)
        }
    }

    /**
     * Ten filters, in menu order, with NONE first.
     */
    private fun initFilters() {
        mFilters = LinkedList()
        mFilters.add(
            FilterItem(
                R.drawable.filter_default,
                "None",
                FilterType.NONE
            )
        )
        mFilters.add(
            FilterItem(
                R.drawable.gray,
                "BlackWhite",
                FilterType.GRAY
            )
        )
        mFilters.add(
            FilterItem(
                R.drawable.kuwahara,
                "Watercolour",
                FilterType.KUWAHARA
            )
        )
        mFilters.add(
            FilterItem(
                R.drawable.snow,
                "Snow",
                FilterType.SNOW
            )
        )
        mFilters.add(
            FilterItem(
                R.drawable.l1,
                "Lut_1",
                FilterType.LUT1
            )
        )
        mFilters.add(
            FilterItem(
                R.drawable.cameo,
                "Cameo",
                FilterType.CAMEO
            )
        )
        mFilters.add(
            FilterItem(
                R.drawable.l2,
                "Lut_2",
                FilterType.LUT2
            )
        )
        mFilters.add(
            FilterItem(
                R.drawable.l3,
                "Lut_3",
                FilterType.LUT3
            )
        )
        mFilters.add(
            FilterItem(
                R.drawable.l4,
                "Lut_4",
                FilterType.LUT4
            )
        )
        mFilters.add(
            FilterItem(
                R.drawable.l5,
                "Lut_5",
                FilterType.LUT5
            )
        )
    }

    /**
     * Seven transitions, all sharing one icon. The first entry matches the default value of
     * mMovieType.
     */
    private fun initTransfers() {
        mTransfers = LinkedList()
        mTransfers.add(
            TransferItem(
                R.mipmap.ic_video_effect,
                "Left Right",
                PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS
            )
        )
        mTransfers.add(
            TransferItem(
                R.mipmap.ic_video_effect,
                "Slide Up",
                PhotoMovieFactory.PhotoMovieType.VERTICAL_TRANS
            )
        )
        mTransfers.add(
            TransferItem(
                R.mipmap.ic_video_effect,
                "Window",
                PhotoMovieFactory.PhotoMovieType.WINDOW
            )
        )
        mTransfers.add(
            TransferItem(
                R.mipmap.ic_video_effect,
                "Gradient",
                PhotoMovieFactory.PhotoMovieType.GRADIENT
            )
        )
        mTransfers.add(
            TransferItem(
                R.mipmap.ic_video_effect,
                "Tranlation",
                PhotoMovieFactory.PhotoMovieType.SCALE_TRANS
            )
        )
        mTransfers.add(
            TransferItem(
                R.mipmap.ic_video_effect,
                "Thaw",
                PhotoMovieFactory.PhotoMovieType.THAW
            )
        )
        mTransfers.add(
            TransferItem(
                R.mipmap.ic_video_effect,
                "Scale",
                PhotoMovieFactory.PhotoMovieType.SCALE
            )
        )
    }


    /**
     * The renderer draws into the layout's GLTextureView. The player gets that renderer, reports
     * playback to this activity, and loops the preview.
     */
    private fun initMoviePlayer() {
        mMovieRenderer = GLTextureMovieRender(findViewById(R.id.mGLTextureView))
        addWaterMark()
        mPhotoMoviePlayer = PhotoMoviePlayer(getActivity())
        mPhotoMoviePlayer.setMovieRenderer(mMovieRenderer)
        mPhotoMoviePlayer.setMovieListener(this)
        mPhotoMoviePlayer.setLoop(true)
        mPhotoMoviePlayer.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
            override fun onError(moviePlayer: PhotoMoviePlayer) {
                MLog.i(TAG, "onPrepare ... onPrepare error")
            }

            override fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float) {}
            override fun onPrepared(moviePlayer: PhotoMoviePlayer, width: Int, height: Int) {
                MLog.i(TAG, "onPrepared")
                // runOnUiThread posts start() to the main thread, so playback begins there
                // whichever thread delivers onPrepared.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        mPhotoMoviePlayer.start()
                    }
                })
            }
        })
    }

    /**
     * On the first call, the stub is inflated and the view is set to GONE so that show() does the
     * reveal. The bottom bar stays hidden until dispatchTouchEvent dismisses the menu.
     */
    fun onFilterClick() {
        if (mFilterView == null) {
            mFilterView = findViewById<ViewStub>(R.id.movie_menu_filter_stub).inflate() as MovieFilterView
            if (mFilterView != null) {
                mFilterView!!.visibility = View.GONE
                mFilterView!!.setItemList(mFilters)
                mFilterView!!.setFilterCallback(object : MovieFilterView.FilterCallback {
                    override fun onFilterSelect(item: FilterItem) {
                        if (mMovieRenderer != null) {
                            // Only the preview renderer is changed here; the movie and the player
                            // are left running.
                            mMovieRenderer!!.setMovieFilter(item.initFilter())
                        }
                    }

                })
            }
        }

        findViewById<View>(R.id.mBottomView).visibility = View.GONE
        mFilterView?.show()
    }

    /**
     * Inflated lazily like the filter menu; the bottom bar is hidden while it is shown.
     */
    fun onTransferClick() {
        if (mTransferView == null) {
            mTransferView = findViewById<ViewStub>(R.id.movie_menu_transfer_stub).inflate() as MovieTransferView
            if (mTransferView != null) {
                mTransferView!!.visibility = View.GONE
                mTransferView!!.setItemList(mTransfers)
                mTransferView!!.setTransferCallback(object : MovieTransferView.TransferCallback {
                    override fun onTransferSelect(item: TransferItem) {
                        // Changing the transition needs a new movie. The player is stopped, a
                        // movie is generated from the current photo source with the new type, and
                        // it is set as the data source. Music is reapplied to that new source, and
                        // the player is prepared again; playback resumes in onPrepared.
                        mMovieType = item.type
                        mPhotoMoviePlayer.stop()
                        mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(
                            mPhotoMovie?.photoSource,
                            mMovieType
                        )
                        mPhotoMoviePlayer.setDataSource(mPhotoMovie)
                        if (mMusicUri != null) {
                            mPhotoMoviePlayer.setMusic(getActivity(), mMusicUri)
                        }

                        mPhotoMoviePlayer.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
                            override fun onError(moviePlayer: PhotoMoviePlayer) {
                                MLog.i(TAG, "onPrepare onPrepare error")
                            }

                            override fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float) {}
                            override fun onPrepared(moviePlayer: PhotoMoviePlayer, width: Int, height: Int) {
                                getActivity().runOnUiThread(object : Runnable {
                                    override fun run() {
                                        mPhotoMoviePlayer.start()
                                    }
                                })
                            }
                        })

                        mPhotoMoviePlayer.prepare()
                    }
                })
            }
        }

        findViewById<View>(R.id.mBottomView).visibility = View.GONE
        mTransferView?.show()
    }

    override fun onResume() {
        super.onResume()
        // The GL view is resumed before start() so the player has a live surface to draw on.
        findViewById<GLTextureView>(R.id.mGLTextureView).onResume()
        mPhotoMoviePlayer.start()
    }

    override fun onPause() {
        // The player is paused before the GL view pauses, which keeps the two in reverse order to
        // onResume.
        mPhotoMoviePlayer.pause()
        findViewById<GLTextureView>(R.id.mGLTextureView).onPause()
        super.onPause()
    }

    /**
     * The player, its music and the renderer it holds are released with the screen.
     */
    override fun onDestroy() {
        mPhotoMoviePlayer.destroy()
        super.onDestroy()
    }

    /**
     * Each path becomes a SimplePhotoData, and the whole list becomes one PhotoSource.
     * mPhotoMoviePlayer is a non-null lateinit property, so once initMoviePlayer has run the
     * comparison is false and the else branch is taken.
     */
    fun onPhotoPick(photos: ArrayList<String>) {
        val photoDataList = ArrayList<PhotoData>(photos.size)
        for (path in photos) {
            photoDataList.add(
                SimplePhotoData(getActivity(), path, 2)

            )
        }
        val photoSource = PhotoSource(photoDataList)

        if (mPhotoMoviePlayer == null) {
            startPlay(photoSource)
        } else {
            mPhotoMoviePlayer.stop()
            // This branch uses HORIZONTAL_TRANS directly and leaves mMovieType unchanged.
            mPhotoMovie =
                PhotoMovieFactory.generatePhotoMovie(
                    photoSource,
                    PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS
                )
            mPhotoMoviePlayer.setDataSource(mPhotoMovie)
            if (mMusicUri != null) {
                mPhotoMoviePlayer.setMusic(getActivity(), mMusicUri)
            }
            // Replaces the listener from initMoviePlayer with one that also starts playback on the
            // main thread once prepared.
            mPhotoMoviePlayer.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
                override fun onError(moviePlayer: PhotoMoviePlayer) {
                    MLog.i("onPrepare", "onPrepare error")
                }

                override fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float) {}
                override fun onPrepared(moviePlayer: PhotoMoviePlayer, width: Int, height: Int) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            mPhotoMoviePlayer.start()
                        }
                    })
                }
            })
            mPhotoMoviePlayer.prepare()
        }
    }

    /**
     * Returns this activity; it is used wherever a Context or Activity is needed, including inside
     * anonymous listeners.
     */
    fun getActivity() :Activity{
        return this@VideoEditActivity
    }

    /**
     * All playback callbacks are no-ops; the listener registration has no visible effect.
     */
    override fun onMovieStarted() {}
    override fun onMovieResumed() {}
    override fun onMoviedPaused() {}
    override fun onMovieUpdate(timeUs: Int) {}
    override fun onMovieEnd() {}
    /**
     * Sets no music and no new prepared listener, so playback starts through the listener
     * installed in initMoviePlayer.
     */
    private fun startPlay(photoSource: PhotoSource) {
        mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, mMovieType)
        mPhotoMoviePlayer.setDataSource(mPhotoMovie)
        mPhotoMoviePlayer.prepare()
    }

    /**
     * On ACTION_DOWN, a visible menu is closed when the touch lands above it. The bottom bar comes
     * back, and the event is consumed so it does not reach the views underneath. The filter menu
     * is checked first, so one touch closes at most one menu. All other actions pass through.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (mFilterView != null && mFilterView!!.visibility == View.VISIBLE) {
                if (!checkInArea(mFilterView!!, ev)) {
                    mFilterView!!.hide()
                    findViewById<View>(R.id.mBottomView).visibility = View.VISIBLE
                    return true
                }
            }

            if (mTransferView != null && mTransferView!!.visibility == View.VISIBLE) {
                if (!checkInArea(mTransferView!!, ev)) {
                    mTransferView!!.hide()
                    findViewById<View>(R.id.mBottomView).visibility = View.VISIBLE
                    return true
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares only the vertical position: the touch counts as inside whenever its raw Y lies
     * below the view's top edge. For example, with the view's top at 1200 and a touch at rawY 900,
     * the result is false, and the menu is hidden.
     */
    private fun checkInArea(v: View, ev: MotionEvent): Boolean {
        val locations = IntArray(2)
        v.getLocationInWindow(locations)
        val touchY = ev.rawY
        return touchY > locations[1]
    }

    /**
     * RC_SELECT_AUDIO matches the AudioSelectActivity launch in onClick. The "audio_uri" extra is
     * treated as a filesystem path and wrapped in a file Uri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SELECT_AUDIO && data != null && data.hasExtra(
                EXTRA_AUDIO_URI
            )
        ) {
            val audioPath =
                data.getStringExtra(EXTRA_AUDIO_URI)
            mMusicUri = Uri.fromFile(File(audioPath))
            if (mMusicUri != null) {
                // The music is applied to the player right away; it is also reapplied on later
                // data-source changes and read again at save time.
                mPhotoMoviePlayer.setMusic(getActivity(), mMusicUri)
            }
        }
    }

    private fun addWaterMark() {
    }

    /**
     * Pauses the preview and shows a non-cancelable horizontal progress dialog. It then configures
     * a GLMovieRecorder for a new output file at the preview view's size and starts recording.
     * Results arrive in the record listener, where the dialog is dismissed.
     */
    fun saveVideo() {
        mPhotoMoviePlayer.pause()
        val progressDialog = ProgressDialog(getActivity())
        progressDialog.setMessage(getString(R.string.msg_save_video))
        progressDialog.max = 100
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.show()

        val start = System.currentTimeMillis()
        val recorder = GLMovieRecorder(getActivity())

        mOutPutFilePath = initVideoFile()
        val mGLTextureView = findViewById<GLTextureView>(R.id.mGLTextureView)

        // Chosen from the view's pixel count: 1080x1920 gives 2,073,600, which exceeds 1,500,000,
        // so the rate is 8,000,000. 720x1280 gives 921,600, so the rate is 4,000,000.
        val videoBitRate =
            if (mGLTextureView.width * mGLTextureView.height > 1500000) {
                8000000
            } else {
                4000000
            }
        recorder.configOutput(
            mGLTextureView.width, mGLTextureView.height, videoBitRate, 30, 1,
            if (mOutPutFilePath != null) mOutPutFilePath!!.absolutePath else null
        )
        // A separate movie is generated for recording from the same photo source and current
        // transition, so the preview's movie object is not driven by the recorder.
        val recordMovie = PhotoMovieFactory.generatePhotoMovie(
            if (mPhotoMovie != null) mPhotoMovie!!.photoSource else null,
            mMovieType
        )
        val recordRender = GLSurfaceMovieRenderer(mMovieRenderer)
        recordRender.setPhotoMovie(recordMovie)

        // The music Uri is resolved to a file path. It is attached only when that path is
        // non-empty and the API level is 18 (JELLY_BEAN_MR2) or higher.
        var music: String? = null
        if (mMusicUri != null) {
            music = FileUtils.getPath(getActivity(), mMusicUri!!)
        }
        if (!TextUtils.isEmpty(music) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            recorder.setMusic(music)
        }
        recorder.setDataSource(recordRender)
        recorder.startRecord(object : GLMovieRecorder.OnRecordListener {
            override fun onRecordProgress(recordedDuration: Int, totalDuration: Int) {
                // Progress is a percentage of the total duration. For example, 1500 recorded of
                // 6000 gives 0.25 × 100, which is 25.
                progressDialog.progress = (recordedDuration * 1.0f / totalDuration * 100).toInt()
            }

            // The dialog is always dismissed. On success, the file is passed to the media scanner
            // before the action dialog appears; on failure, a toast is shown. An audio recording
            // exception is reported in its own toast, even when the video succeeded.
            override fun onRecordFinish(result: Boolean) {
                val end = System.currentTimeMillis()
                MLog.i(TAG, "Record record:" + (end - start))
                progressDialog.dismiss()
                if (result) {
                    if (mOutPutFilePath != null) {
                        CommonUtils.notifyMediaStoreScannerService(getActivity(),
                            Uri.fromFile(mOutPutFilePath))
                    }
                    showDialogeShareCreateAnother()
                } else {
                    CommonUtils.showToast(getActivity().applicationContext, "record error!")
                }
                if (recorder.audioRecordException != null) {
                    CommonUtils.showToast(getActivity().applicationContext, "record audio failed:" + recorder.audioRecordException.toString())
                }
            }
        })
    }

    private fun showDialogeShareCreateAnother() {
        val helper = AlertDialogHelper(getActivity())
        helper.setCallBack(object : AlertDialogHelper.AlertDialogListener {
            override fun onPositiveClick(from: Int) {
                finish()
            }

            override fun onNegativeClick(from: Int) {
                MyStudioActivity.intent(getActivity())
                finish()
            }

            override fun onNeutralClick(from: Int) {
                    mOutPutFilePath?.let { file ->
                        val videoUri = FileProvider.getUriForFile(
                            getActivity(),
                            packageName + ".provider",
                            file
                        )
                        CommonUtils.shareFile(getActivity(), videoUri, "video/*")
                    }
            }
        })
        val title = getString(R.string.app_name)
        val content = getString(R.string.msg_choose_action)
        val buttonPositive = getString(R.string.action_create_another)
        val buttonNegative = getString(R.string.action_my_studio)
        val buttonNeutral = getString(R.string.action_share)
        helper.showAlertDialog(
            title, content, buttonPositive, buttonNegative, buttonNeutral,
            1, false
        )
    }

    /**
     * The name is the app name, "_movie_" and a yyyy_MM_dd_HH_mm_ss timestamp, inside the app's
     * main directory. Locale.ENGLISH keeps the digits in ASCII. Two saves within the same second
     * produce the same name.
     */
    private fun initVideoFile(): File {
        val parent = FileUtils.getAppMainDirectory(getActivity())
        val fileName = String.format(
            getString(R.string.app_name) + "_movie_%s.mp4",
            SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH).format(System.currentTimeMillis())
        )
        return File(parent, fileName)
    }

    /**
     * Back finishes the screen directly, without first closing an open filter or transition menu.
     */
    override fun onBackPressed() {
        finish()
    }
}
