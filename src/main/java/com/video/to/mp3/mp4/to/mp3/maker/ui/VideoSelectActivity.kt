/*
 * Shows a grid of the device's videos and, depending on whether the launching intent carries the
 * extract-audio extra, either starts a background service to pull audio from a tapped video or
 * opens the trimmer for it. onCreate runs initData before initUI because the adapter built in
 * initData is attached to the RecyclerView in initUI. loadMedias then streams videos into that
 * adapter. The list is reloaded after a successful trim, and a local broadcast receiver reacts to
 * extraction results. The reactive subscription is kept so onDestroy can dispose it together with
 * the receiver.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.deep.videotrimmer.utils.FileUtils
import com.video.to.mp3.mp4.to.mp3.maker.AUDIO_CREATED
import com.video.to.mp3.mp4.to.mp3.maker.AUDIO_EXTRACT_FAILED
import com.video.to.mp3.mp4.to.mp3.maker.BaseActivity
import com.video.to.mp3.mp4.to.mp3.maker.EVENT_EXTRACT_AUDIO
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_DURATION
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_EXTRACT_AUDIO
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_MEDIA
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_VIDEO_PATH
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.RC_TRIM
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.filter.FilterMode
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Album
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.provider.CPHelper
import com.video.to.mp3.mp4.to.mp3.maker.misc.GridSpacingItemDecoration
import com.video.to.mp3.mp4.to.mp3.maker.service.CreateMergeExtractVideoService
import com.video.to.mp3.mp4.to.mp3.maker.ui.adapter.PictureVideoAdapter
import com.video.to.mp3.mp4.to.mp3.maker.utils.CommonUtils
import com.video.to.mp3.mp4.to.mp3.maker.utils.StorageUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_gallery_view.*

class VideoSelectActivity : BaseActivity() {

    val TAG = VideoSelectActivity::class.java.simpleName

    lateinit var mListOfVideos : ArrayList<Media>
    lateinit var mVideosAdapter : PictureVideoAdapter

    // Starts as an empty album and is replaced in initData by the all-media album restricted to
    // videos, which loadMedias passes to the query.
    private var mAlbum: Album = Album.getEmptyAlbum()
    // Chosen once in initData from the launching intent and read on every tap to decide between
    // extracting audio and trimming.
    private var isExtractVideo = false
    // Holds the subscription from the most recent loadMedias call; a reload after trimming
    // overwrites it.
    private var mDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_gallery_view)

        // Must come before initUI, which attaches mVideosAdapter, a lateinit field that would
        // throw if still unset.
        initData()
        initUI()
        loadMedias()
        // Registered until onDestroy, so an extraction that ends while this screen is in the
        // background still hides the loading overlay.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter(EVENT_EXTRACT_AUDIO));
    }

    private fun initUI() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(getString(R.string.title_select_video))
        }
        // The same count feeds both the spacing decoration and the grid, so gaps line up with the
        // columns (3 in portrait, 4 otherwise).
        val mNumberOfColumns: Int = columnsCount()
        val mItemDecoration = GridSpacingItemDecoration(
            mNumberOfColumns,
            CommonUtils.pxToDp(2, getActivity()),
            true
        )

        rv_vidoes.setLayoutManager(
            StaggeredGridLayoutManager(
                mNumberOfColumns,
                StaggeredGridLayoutManager.VERTICAL
            )
        )
        rv_vidoes.setItemAnimator(DefaultItemAnimator())

        rv_vidoes.addItemDecoration(mItemDecoration)
        rv_vidoes.setHasFixedSize(true)

        rv_vidoes.setAdapter(mVideosAdapter)
    }

    private fun initData() {

        // Only the presence of the extra is tested, not its boolean value, so even a false value
        // selects extract mode.
        if (intent != null && intent.hasExtra(EXTRA_EXTRACT_AUDIO)) {
            isExtractVideo = true
        } else {
            isExtractVideo = false
        }

        mAlbum = Album.getAllMediaAlbum()
        mAlbum.setFilterMode(FilterMode.VIDEO)

        mListOfVideos = ArrayList()
        // The adapter hands back untyped items; onClickListener acts only on Media instances.
        mVideosAdapter = PictureVideoAdapter(
            getActivity(),
            mListOfVideos,
            { action -> onClickListener(action) },
            { action -> onLongClickListener(action) })
    }

    // In extract mode a second task is refused with a toast while the service is running.
    // Otherwise the loading overlay is shown and stays up until mMessageReceiver gets a failure or
    // success broadcast.
    private fun onClickListener(action: Any) {
        if (action is Media) {
            Log.d(TAG, "Media  = " + action.file.absoluteFile)
            if (isExtractVideo) {
                if (!CommonUtils.isMyServiceRunning(getActivity(), CreateMergeExtractVideoService::class.java)) {
                    group_loading.visibility = View.VISIBLE
                    var intent: Intent = Intent(getActivity(), CreateMergeExtractVideoService::class.java)
                    intent.putExtra(EXTRA_MEDIA, action)
                    intent.putExtra(EXTRA_EXTRACT_AUDIO, true)
                    startService(intent)
                } else {
                    CommonUtils.showToast(
                        getActivity(),
                        getString(R.string.msg_please_wait_other_task_running)
                    )
                }
            } else {
                trimVideo(action)
            }
        }
    }

    private fun trimVideo(action: Media) {
        var intent: Intent = Intent(getActivity(), VideoTrimmerActivity::class.java)
        // The trimmer receives a file path resolved from the content URI rather than the URI
        // itself, along with the video's duration.
        intent.putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(getActivity(), action.uri))
        intent.putExtra(EXTRA_DURATION, action.getDuration())
        // The reply returns to onActivityResult under RC_TRIM, which triggers the list reload.
        startActivityForResult(intent, RC_TRIM)
    }

    private fun onLongClickListener(action: Any) {

    }

    private fun loadMedias() {

        // Querying runs on the IO scheduler while all callbacks run on the main thread, so they
        // may touch views. The spinner shows on subscribe and hides on the first item, on error or
        // on completion.
        CPHelper.getAllVideosFromStorage(getActivity(), mAlbum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Media> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                    progressBar.visibility = View.VISIBLE
                }

                override fun onNext(value: Media) {
                    progressBar.visibility = View.GONE
                    // Stores a human-readable size string on each item before the adapter shows
                    // it.
                    value.setSizeInUnit(StorageUtil.convertStorage(value.getSize()))
                    mVideosAdapter.add(value)
                }

                override fun onError(e: Throwable) {
                    progressBar.visibility = View.GONE
                    Log.d(TAG, "Error = " + e.message)
                }

                override fun onComplete() {
                    progressBar.visibility = View.GONE
                    // Only a normal completion decides the empty-state text. For example, zero
                    // videos found shows txt_no_media, while an error leaves it unchanged.
                    if (mVideosAdapter.mediaList.size > 0) {
                        txt_no_media.visibility = View.GONE
                    } else {
                        txt_no_media.visibility = View.VISIBLE
                    }

                    Log.d(TAG, "onComplete = ")
                    Log.d(TAG, "Vidoes = " + mListOfVideos.size)
                }
            })
    }

    // Returns this activity so that code inside the anonymous observer and receiver, where this
    // means the inner object, can still pass the activity as a Context.
    private fun getActivity(): Activity {
        return this
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                getActivity().onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RC_TRIM matches the request code used by trimVideo. On success the list is emptied before
        // reloading, because loadMedias appends items one by one and would otherwise add every
        // video twice.
        if (requestCode == RC_TRIM && resultCode == Activity.RESULT_OK) {
            mListOfVideos.clear()
            mVideosAdapter.updateValues(mListOfVideos)
            mVideosAdapter.notifyDataSetChanged()
            loadMedias()
        }
    }

    // Any orientation other than portrait, including undefined, gets 4 columns.
    fun columnsCount(): Int {
        var orientation = resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 3
        } else {
            return 4
        }
    }

    // The failure extra is checked first, so an intent carrying both extras counts as a failure. A
    // null intent or one with neither extra changes nothing and leaves the overlay visible.
    val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.hasExtra(AUDIO_EXTRACT_FAILED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_video_has_no_audio_stream))
                } else if (intent.hasExtra(AUDIO_CREATED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(
                        getActivity(),
                        getString(R.string.msg_audio_extracted_from_video)
                    )

                    // On success the flow moves on to the audio list screen, while this activity
                    // stays on the back stack.
                    AudioSelectActivity.intentAudioStudioActivity(getActivity())
                }
            }
        }
    }

    companion object {

        /**
         * Starts the screen without the extract extra, so taps open the trimmer.
         */
        fun intent(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    VideoSelectActivity::class.java
                )
            )
        }

        /**
         * Starts the screen in extract mode, where a tap hands the video to
         * CreateMergeExtractVideoService instead of the trimmer.
         */
        fun intentExtractAudio(activity: Activity) {
            val intent = Intent(
                activity,
                VideoSelectActivity::class.java
            )
            intent.putExtra(EXTRA_EXTRACT_AUDIO, true)
            activity.startActivity(intent)
        }
    }

    override fun onDestroy() {
        // Disposing first stops any pending onNext from adding items to a destroyed screen.
        // Unregistering balances the registration made in onCreate.
        mDisposable?.dispose()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy()
    }
}
