/*
 * Lists the videos found through the app's main directory album in a staggered grid and offers
 * play, share or delete for each. onCreate runs initData, then initUI, then loadMedias. initData
 * sets the album path and builds the adapter, initUI attaches that adapter, and loadMedias streams
 * each Media from a storage query on an IO thread and adds it to the adapter on the main thread.
 * The subscription is kept so onDestroy can dispose it.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.deep.videotrimmer.utils.FileUtils
import com.video.to.mp3.mp4.to.mp3.maker.BaseActivity
import com.video.to.mp3.mp4.to.mp3.maker.CURRENT_POSITION
import com.video.to.mp3.mp4.to.mp3.maker.LIST_STATUS
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.data.StorageHelper
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Album
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.provider.CPHelper
import com.video.to.mp3.mp4.to.mp3.maker.misc.GridSpacingItemDecoration
import com.video.to.mp3.mp4.to.mp3.maker.ui.adapter.MyStudioVideoAdapter
import com.video.to.mp3.mp4.to.mp3.maker.ui.player.PlayerActivity
import com.video.to.mp3.mp4.to.mp3.maker.utils.AlertDialogHelper
import com.video.to.mp3.mp4.to.mp3.maker.utils.CommonUtils
import com.video.to.mp3.mp4.to.mp3.maker.utils.RealPathUtil
import com.video.to.mp3.mp4.to.mp3.maker.utils.StorageUtil
import com.video.to.mp3.mp4.to.mp3.maker.utils.TimeUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_studio.*

import java.io.File

class MyStudioActivity : BaseActivity()
{

    val TAG = MyStudioActivity::class.java.simpleName

    /**
     * Created in initData. initUI must run afterwards, because reading this lateinit before
     * assignment throws.
     */
    lateinit var mMyStudioVideoAdapter: MyStudioVideoAdapter

    /**
     * Starts empty. initData sets its path before loadMedias passes it to the storage query.
     */
    val mAlbum: Album = Album.getEmptyAlbum()

    /**
     * Handed to the adapter at construction. playVideo and onComplete read this list rather than
     * asking the adapter.
     */
    val mListOfTrimmedVideo: ArrayList<Media> = arrayListOf()

    /**
     * Stored in onSubscribe so the load can be cancelled in onDestroy.
     */
    private var mDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_studio)
        initData()
        initUI()
        loadMedias()
    }

    private fun initUI()
    {
        setSupportActionBar(toolbar)

        if (supportActionBar != null)
        {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = getString(R.string.label_my_studio)
        }

        // 3 columns in portrait and 4 otherwise. The same count drives both the spacing decoration
        // and the layout manager, so the gaps line up with the columns.
        val mColumnCount = columnsCount()
        val itemDecoration = GridSpacingItemDecoration(mColumnCount, CommonUtils.pxToDp(2, getActivity()), true)

        rv_videos_studio.setHasFixedSize(true)
        // using staggered grid pattern in RecyclerView
        rv_videos_studio.layoutManager = StaggeredGridLayoutManager(mColumnCount, StaggeredGridLayoutManager.VERTICAL)
        rv_videos_studio.setItemAnimator(DefaultItemAnimator());
        rv_videos_studio.addItemDecoration(itemDecoration)
        rv_videos_studio.adapter = mMyStudioVideoAdapter

    }

    private fun initData()
    {
        // Points the album at the app's main directory; loadMedias hands this album to CPHelper.
        mAlbum.setPath(FileUtils.getAppMainDirectory(getActivity()).absolutePath)
        // Both callbacks receive Any. The click handler acts only on Media, and the long-click
        // handler does nothing.
        mMyStudioVideoAdapter = MyStudioVideoAdapter(getActivity(), mListOfTrimmedVideo

        , { action -> onClickListener(action) }
        , { action -> onLongClickListener(action) }
        )

    }



    /**
     * Anything that is not a Media is ignored. For a Media, the dialog's positive button plays it,
     * negative shares it and neutral deletes it.
     */
    private fun onClickListener(action: Any)
    {
        when (action)
        {

            is Media -> {
                val helper = AlertDialogHelper(getActivity())
                helper.setCallBack(object : AlertDialogHelper.AlertDialogListener {
                    override fun onPositiveClick(from: Int) {
                        playVideo(action)
                    }

                    override fun onNegativeClick(from: Int) {
                        // Sharing needs a content URI from FileProvider. The authority packageName
                        // + ".provider" must match a provider the app declares. The activity then
                        // finishes.
                        val fileUri = FileProvider.getUriForFile(getActivity(), packageName + ".provider", File(action.path))
                        CommonUtils.shareFile(getActivity(), fileUri,"video/*")
                        finish()
                    }

                    override fun onNeutralClick(from: Int) {

                        // The file to delete is found by resolving the media's uri to a path, not
                        // from media.path as sharing does. The entry is then removed from the
                        // adapter and the whole grid is redrawn.
                        StorageHelper.deleteFile(getActivity(), File(RealPathUtil.getPathFromUri(getActivity(), action.uri)))

                        mMyStudioVideoAdapter.removeOneMedia(action)
                        mMyStudioVideoAdapter.notifyDataSetChanged()
                    }

                })
                helper.showAlertDialog(
                        getString(R.string.app_name),
                        resources.getString(R.string.msg_choose_action),
                        resources.getString(R.string.action_play),
                        resources.getString(R.string.action_share),
                        resources.getString(R.string.action_delete))



            }

        }
    }


    // long clicks on studio items have no action
    private fun onLongClickListener(action: Any)
    {
    }





    /**
     * The player receives a copied ArrayList of every loaded video plus the tapped item's index,
     * under the action VIEW_LIST. If the item is not in the list, indexOf gives -1.
     */
    private fun playVideo(action: Media?){

        val startingPosition = mListOfTrimmedVideo.indexOf(action)
        val intent = Intent(getActivity(), PlayerActivity::class.java)
        intent.action = "VIEW_LIST"
        intent.putExtra(LIST_STATUS, ArrayList(mListOfTrimmedVideo))
        intent.putExtra(CURRENT_POSITION, startingPosition)
        startActivity(intent)
    }

    private fun loadMedias()
    {
        // The query runs on the IO scheduler and results arrive on the main thread, where the
        // adapter and views may be touched.
        CPHelper.getVideoMediaFromStorage(getActivity() , mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media>
                {
                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }

                    override fun onNext(media: Media) {
                        // Size is converted for display. The readable duration is set only when
                        // duration is above 0.
                        media.sizeInUnit = StorageUtil.convertStorage(media.size)

                        if (media.duration > 0)
                            media.humanReadAbleTime = TimeUtil.getDurationBreakdown(media.duration)

                        mMyStudioVideoAdapter.add(media)
                    }

                    // After an error onComplete is not called, so the empty-state text and the
                    // error are shown here.
                    override fun onError(e: Throwable) {
                        txt_no_video.visibility = View.VISIBLE
                        CommonUtils.showToast(getActivity(), e.message)
                    }

                    // The empty-state text is hidden if at least one Media was collected and shown
                    // otherwise.
                    override fun onComplete() {
                        Log.d(TAG, "onComplete = size =  " + mListOfTrimmedVideo.size)
                        if (mListOfTrimmedVideo.size > 0){
                            txt_no_video.visibility  = View.GONE
                        }else{
                            txt_no_video.visibility  = View.VISIBLE
                        }

                    }

                })
    }



    fun columnsCount(): Int
    {
        val mOrientation = resources.configuration.orientation
        return if (mOrientation == Configuration.ORIENTATION_PORTRAIT) 3 else 4
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow acts like Back.
        if (id == android.R.id.home) {
            getActivity().onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    fun getActivity(): Activity = this@MyStudioActivity

    override fun onDestroy() {
        // Disposing stops delivery to the observer, which would otherwise update views after the
        // activity is gone.
        mDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Only the audio gallery icon is handled; it opens the audio studio screen.
     */
    fun onClick(view: View) {
        when (view.getId()) {
            R.id.img_audio_gallary -> AudioSelectActivity.intentAudioStudioActivity(getActivity())

        }
    }


    companion object
    {
        // Starts this screen from the given activity. MainActivity calls it once storage
        // permission is held.
        fun intent(activity: Activity)
        {
            val intent = Intent(activity, MyStudioActivity::class.java)
            activity.startActivity(intent)
        }
    }

}
