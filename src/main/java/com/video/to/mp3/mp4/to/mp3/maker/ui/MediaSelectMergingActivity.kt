/*
 * Lets the user pick media from storage, either videos to merge or, when started with the
 * ACTION_CREATE_VIDEO extra, images to turn into a video. Items stream from CPHelper on an IO
 * thread into the grid adapter. Taps toggle each Media's isSelected flag and keep
 * mListOfSelectedMedia in step, shown in a horizontal strip. With more than one item selected, the
 * button sends image picks to VideoEditActivity, or starts CreateMergeExtractVideoService for
 * videos and waits for an EVENT_MERGE_VIDEO local broadcast to report the result.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.annotation.SuppressLint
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.video.to.mp3.mp4.to.mp3.maker.ACTION_CREATE_VIDEO
import com.video.to.mp3.mp4.to.mp3.maker.BaseActivity
import com.video.to.mp3.mp4.to.mp3.maker.EVENT_MERGE_VIDEO
import com.video.to.mp3.mp4.to.mp3.maker.LIST_VIDEO
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.VIDEO_CREATED
import com.video.to.mp3.mp4.to.mp3.maker.VIDEO_CREATE_FAILED
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.filter.FilterMode
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Album
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.provider.CPHelper
import com.video.to.mp3.mp4.to.mp3.maker.misc.GridSpacingItemDecoration
import com.video.to.mp3.mp4.to.mp3.maker.service.CreateMergeExtractVideoService
import com.video.to.mp3.mp4.to.mp3.maker.ui.adapter.MediaSelectMergeAdapter
import com.video.to.mp3.mp4.to.mp3.maker.ui.adapter.SelectedMediaAdapter
import com.video.to.mp3.mp4.to.mp3.maker.utils.CommonUtils
import com.video.to.mp3.mp4.to.mp3.maker.utils.StorageUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_select_merging.*

class MediaSelectMergingActivity : BaseActivity() {

    val TAG = MediaSelectMergingActivity::class.java.simpleName
    lateinit var mVideoSelectMergeAdapter: MediaSelectMergeAdapter
    lateinit var mSelectedVideoAdapter: SelectedMediaAdapter
    val mListOfMedia = ArrayList<Media>()
    val mListOfSelectedMedia = ArrayList<Media>()
    // In image mode initData switches this album's filterMode to IMAGES before loadMedias passes
    // it to CPHelper.
    private var mAlbum = Album.getEmptyAlbum()
    // Set only in initData. It picks the toolbar title, the hint text, which CPHelper query runs
    // and what the merge button does.
    var isCreateVideoFromPicture = false
    // Holds the subscription of whichever load loadMedias started, so onDestroy can dispose it and
    // no more items reach the adapter after the screen is gone.
    private var mDisposable: Disposable? = null

    companion object {
        /**
         * Starts the screen in video-merge mode, because no ACTION_CREATE_VIDEO extra is added.
         */
        fun intent(activity: Activity) {
            activity.startActivity(Intent(activity, MediaSelectMergingActivity::class.java))
        }

        fun intentCreateVideo(activity: Activity) {
            val intent = Intent(activity, MediaSelectMergingActivity::class.java)
            // initData checks only that this extra is present, not its value, so even a false
            // value would select image mode.
            intent.putExtra(ACTION_CREATE_VIDEO, true)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_select_merging)
        // Must run first: the adapters are lateinit and used by initUI, and the mode flag and
        // album filter are read by initUI and loadMedias.
        initData()
        initUI()
        loadMedias()
        // Registered until onDestroy, so a merge that ends while this screen is in the
        // background still hides the loading group.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter(EVENT_MERGE_VIDEO))
    }

    private fun initData() {
        if (intent != null && intent.hasExtra(ACTION_CREATE_VIDEO)) {
            isCreateVideoFromPicture = true
            mAlbum.filterMode = FilterMode.IMAGES
        }

        // The click lambdas route each tapped item back to the activity's handlers. After every
        // change those handlers call updateValues or notifyDataSetChanged to refresh the lists.
        mVideoSelectMergeAdapter = MediaSelectMergeAdapter(getActivity(), mListOfMedia, {onClickListener(it)}, {onLongClickListener(it)})
        mSelectedVideoAdapter = SelectedMediaAdapter(getActivity(), mListOfSelectedMedia, {onClickSelectedListener(it)}, {onCancelSelectedListener(it)})
    }

    private fun onClickSelectedListener(action: Any) {

    }

    // Handles the cancel action from the selected strip. It clears the item's flag in the grid,
    // removes it from the selection and refreshes both lists and the hint. The item is expected to
    // be in mListOfMedia, because its index is used directly.
    private fun onCancelSelectedListener(action: Any) {
        when (action) {
            is Media -> {
                val position = mListOfMedia.indexOf(action)
                if (action.isSelected) {
                    action.isSelected = false
                }
                // Writing the item back at its own index keeps the grid entry in step with the
                // cleared flag before the grid adapter is refreshed.
                mListOfMedia[position] = action
                mVideoSelectMergeAdapter.updateValues(mListOfMedia)
                mVideoSelectMergeAdapter.notifyDataSetChanged()

                mListOfSelectedMedia.remove(action)
                mSelectedVideoAdapter.updateValues(mListOfSelectedMedia)
                mSelectedVideoAdapter.notifyDataSetChanged()
                setMsgText()
            }
        }
    }

    // Toggles one grid item. For example, tapping A then B gives a selection of [A, B] and scrolls
    // the strip to index 1. Tapping A again gives [B] and clears A's flag.
    private fun onClickListener(action: Any) {
        when (action) {
            is Media -> {
                val position = mListOfMedia.indexOf(action)
                if (action.isSelected) {
                    action.isSelected = false
                    mListOfSelectedMedia.remove(action)
                } else {
                    action.isSelected = true
                    mListOfSelectedMedia.add(action)
                }

                mSelectedVideoAdapter.updateValues(mListOfSelectedMedia)
                mSelectedVideoAdapter.notifyDataSetChanged()
                mListOfMedia[position] = action
                mVideoSelectMergeAdapter.notifyDataSetChanged()
                setMsgText()
                // Skips the scroll when the last item was just deselected, since the target index
                // would be -1.
                if (mListOfSelectedMedia.size > 0) {
                    rv_selected_videos.smoothScrollToPosition(mListOfSelectedMedia.size - 1)
                }
            }
        }
    }

    // The hint shows only while nothing is selected.
    private fun setMsgText() {
        if (mListOfSelectedMedia.size > 0) {
            txt_message_select_video.visibility = View.GONE
        } else {
            txt_message_select_video.visibility = View.VISIBLE
        }
    }

    private fun initUI() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            if (isCreateVideoFromPicture) {
                supportActionBar!!.title = getString(R.string.title_create_video)
            } else {
                supportActionBar!!.title = getString(R.string.title_video_merger)
            }
        }

        // Example: portrait gives 3 columns, landscape 4. The same count goes to the spacing
        // decoration so the gaps line up with the columns.
        val spanCount = columnsCount()
        val spacingInPixels = CommonUtils.pxToDp(2, getActivity())
        val itemDecoration = GridSpacingItemDecoration(spanCount, spacingInPixels, true)

        rv_videos.setHasFixedSize(true)
        rv_videos.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        rv_videos.itemAnimator = DefaultItemAnimator()
        rv_videos.addItemDecoration(itemDecoration)
        rv_videos.adapter = mVideoSelectMergeAdapter

        rv_selected_videos.setHasFixedSize(true)
        rv_selected_videos.layoutManager = LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false)
        rv_selected_videos.itemAnimator = DefaultItemAnimator()
        rv_selected_videos.adapter = mSelectedVideoAdapter
        if (isCreateVideoFromPicture) {
            txt_message_select_video.setText(R.string.msg_please_select_image_make_videos)
        }
    }

    @SuppressLint("RestrictedApi")
    fun onClick(view: View) {
        when (view.id) {
            R.id.fab_merge_videos -> {
                if (isCreateVideoFromPicture) {
                    // The check needs at least two items: size > 1.
                    if (mListOfSelectedMedia.size > 1) {
                        findViewById<FloatingActionButton>(R.id.fab_merge_videos).visibility = View.GONE
                        val intent = Intent(getActivity(), VideoEditActivity::class.java)
                        // ArrayList(...) passes a copy, so the extra holds the selection as it was
                        // at the tap.
                        intent.putExtra(LIST_VIDEO, ArrayList(mListOfSelectedMedia))
                        startActivity(intent)
                        // The image flow ends here, and VideoEditActivity takes over the chosen
                        // pictures.
                        finish()
                    } else {
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_please_select_more_than_two_picture))
                    }
                } else {
                    if (mListOfSelectedMedia.size > 1) {
                        // The loading group and hidden button stay this way until mMessageReceiver
                        // gets a result. The activity does not finish here.
                        group_loading.visibility = View.VISIBLE
                        findViewById<FloatingActionButton>(R.id.fab_merge_videos).visibility = View.GONE
                        val intent = Intent(getActivity(), CreateMergeExtractVideoService::class.java)
                        intent.putExtra(LIST_VIDEO, ArrayList(mListOfSelectedMedia))
                        startService(intent)
                    } else {
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_please_select_more_than_two_videos))
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts like the back button.
                getActivity().onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Returns the activity itself. Inside the lambdas, the anonymous Observer and the
    // BroadcastReceiver, a plain this would point to the inner object.
    private fun getActivity(): Activity {
        return this
    }

    fun columnsCount(): Int {
        val orientation = resources.configuration.orientation
        return when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> 3
            else -> 4
        }
    }

    // The two branches differ only in the CPHelper query. The query runs on Schedulers.io(), and
    // each Media is delivered on the main thread. There its size is formatted and it is added to
    // the grid one at a time.
    private fun loadMedias() {
        if (isCreateVideoFromPicture) {
            CPHelper.getMediasFromStorage(getActivity(), mAlbum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Media> {
                        override fun onSubscribe(d: Disposable) {
                            // Stores the subscription of this load so onDestroy can dispose it.
                            mDisposable = d
                        }

                        override fun onNext(media: Media) {
                            // StorageUtil.convertStorage turns the raw size into the text kept in
                            // sizeInUnit.
                            media.sizeInUnit = StorageUtil.convertStorage(media.size)
                            mVideoSelectMergeAdapter.add(media)
                        }

                        override fun onError(e: Throwable) {
                            // An error shows its message in a toast, and items added before the
                            // error stay in the grid.
                            CommonUtils.showToast(getActivity(), e.message)
                        }

                        override fun onComplete() {
                            // Completion only logs the count of loaded items.
                            Log.d(TAG, "onComplete = " )
                            Log.d(TAG, "Vidoes = " + mListOfMedia.size)
                        }
                    })
        } else {
            // Video mode uses getAllVideosFromStorage with the same album. Otherwise it is handled
            // like the image branch.
            CPHelper.getAllVideosFromStorage(getActivity(), mAlbum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Media> {
                        override fun onSubscribe(d: Disposable) {
                            // Stores the subscription of this load so onDestroy can dispose it.
                            mDisposable = d
                        }

                        override fun onNext(media: Media) {
                            media.sizeInUnit = StorageUtil.convertStorage(media.size)
                            mVideoSelectMergeAdapter.add(media)
                        }

                        override fun onError(e: Throwable) {
                            // An error shows its message in a toast, and items added before the
                            // error stay in the grid.
                            CommonUtils.showToast(getActivity(), e.message)
                        }

                        override fun onComplete() {
                            Log.d(TAG, "onComplete = " )
                            Log.d(TAG, "Vidoes = " + mListOfMedia.size)
                        }
                    })
        }
    }

    // Reacts only to intents carrying VIDEO_CREATE_FAILED or VIDEO_CREATED; any other intent is
    // ignored. The failure extra is checked first, so it wins if both are present.
    val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("RestrictedApi")
        override fun onReceive(context: Context?, intent: Intent?) {
            // Get extra data included in the Intent
            if (intent != null) {
                if (intent.hasExtra(VIDEO_CREATE_FAILED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_video_merging_failed))
                    // Shows the button again so the user can retry with the same selection, which
                    // is still in place.
                    fab_merge_videos.visibility = View.VISIBLE
                } else if (intent.hasExtra(VIDEO_CREATED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_video_merging_success))
                    // On success the user is taken to MyStudioActivity, and this screen closes.
                    MyStudioActivity.intent(getActivity())
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Disposing the load and unregistering the receiver before super.onDestroy stops any later
        // item or broadcast from reaching this activity's views.
        mDisposable?.dispose()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    private fun onLongClickListener(action: Any) {

    }
}
