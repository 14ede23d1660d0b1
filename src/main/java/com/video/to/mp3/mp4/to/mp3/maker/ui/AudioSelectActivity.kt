/*
 * Lists audio media in a RecyclerView and works in one of three modes chosen by intent extras:
 * picking an audio whose file path is returned to the caller, opening a tapped audio in the
 * trimmer, or a studio mode that lists the app's own audio folder with play and delete actions.
 * onCreate reads the mode flags and builds the adapter first, then sets up the toolbar, list and
 * player, and only then starts loading, because arriving media need the adapter and the flags.
 * Media stream from CPHelper on an IO thread into the adapter on the main thread. When loading
 * completes, each entry of mListAudioMedia becomes a JcAudio, so list positions double as playlist
 * positions. The adapter's selectedPlayAudio marks the playing row and goes back to -1 whenever
 * playback pauses or stops.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.deep.videotrimmer.utils.FileUtils
import com.example.jean.jcplayer.JcPlayerManagerListener
import com.example.jean.jcplayer.general.JcStatus
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener
import com.example.jean.jcplayer.model.JcAudio
import com.example.jean.jcplayer.view.JcPlayerView
import com.video.to.mp3.mp4.to.mp3.maker.BaseActivity
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_AUDIO_CUTTER
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_AUDIO_STUDIO
import com.video.to.mp3.mp4.to.mp3.maker.EXTRA_AUDIO_URI
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.RC_AUDIO_TRIM
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.data.StorageHelper
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.filter.FilterMode
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Album
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.provider.CPHelper
import com.video.to.mp3.mp4.to.mp3.maker.ui.adapter.AudioAdapter
import com.video.to.mp3.mp4.to.mp3.maker.utils.AlertDialogHelper
import com.video.to.mp3.mp4.to.mp3.maker.utils.CommonUtils
import com.video.to.mp3.mp4.to.mp3.maker.utils.RealPathUtil
import com.video.to.mp3.mp4.to.mp3.maker.utils.StorageUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 *
 * A class create select audio and play it
 */
class AudioSelectActivity : BaseActivity(), OnInvalidPathListener, JcPlayerManagerListener {


    val TAG = AudioSelectActivity::class.java.simpleName
    lateinit var mAudioAdapter: AudioAdapter
    /**
     * The list handed to the adapter; its positions are also used as indexes into the player's
     * playlist.
     */
    var mListAudioMedia = ArrayList<Media>()
    /**
     * Query settings passed to CPHelper: initData sets its filter mode to audio, and studio mode
     * also points its path at the app audio directory.
     */
    private var mAlbum: Album = Album.getEmptyAlbum()
    /**
     * Set only from whether the extra is present, not from its boolean value.
     */
    private var isAudioStudio:Boolean = false
    /**
     * onClickListener checks this flag before isAudioStudio, so if both extras were present a tap
     * would open the trimmer.
     */
    private var isCutAudio:Boolean = false
    /**
     * Filled once, in the same order as mListAudioMedia, when loading completes, and trimmed with
     * it on delete. Play/pause taps look up entries by list position.
     */
    val jcAudios = ArrayList<JcAudio>()
    /**
     * The load subscription is kept so onDestroy can dispose it and stop callbacks into a
     * destroyed activity.
     */
    private var mDisposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_select)

        // Order matters: initData sets isAudioStudio, which initUI reads for the title, and
        // creates the adapter that initUI attaches and loadMedias fills.
        initData()
        initUI()
        loadMedias()

    }

    private fun initData() {

        if(intent!=null && intent.hasExtra(EXTRA_AUDIO_CUTTER)){
            isCutAudio = true
        }

        if(intent!=null && intent.hasExtra(EXTRA_AUDIO_STUDIO)){
            isAudioStudio = true
        }

        mAlbum.filterMode = FilterMode.AUDIO
        // Both callbacks pass Any, and each handler ignores anything that is not a Media.
        mAudioAdapter = AudioAdapter(getActivity(), mListAudioMedia, {
            onClickListener(it)
        }, {
            onPlayPauseListener(it)
        })

    }

    private fun initUI() {

        setSupportActionBar(findViewById(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

            // Studio mode only browses, so its title differs from the picker's.
            if(!isAudioStudio){
                supportActionBar!!.title = getString(R.string.label_select_audio)
            }
            else{
                supportActionBar!!.title = getString(R.string.label_audios)
            }
        }

        findViewById<RecyclerView>(R.id.rv_audios).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_audios).layoutManager = LinearLayoutManager(getActivity())
        findViewById<RecyclerView>(R.id.rv_audios).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_audios).adapter = mAudioAdapter

        // Registers for player events so onPaused and onStopped can clear the highlighted row.
        findViewById<JcPlayerView>(R.id.jcplayer).setJcPlayerManagerListener(this)

    }

    /**
     * Toggles playback for a row. If its position equals selectedPlayAudio, the player pauses and
     * the selection is cleared; otherwise the playlist entry at the same position plays and
     * becomes the selection. For example, with row 2 playing, tapping row 2 pauses it and tapping
     * row 4 plays playlist item 4. If the player has no playlist yet, nothing plays and the
     * selection stays as it was.
     */
    private fun onPlayPauseListener(action: Any) {

        if (action is Media) {
            val pos = mListAudioMedia.indexOf(action)

            if (pos == mAudioAdapter.selectedPlayAudio) {
                findViewById<JcPlayerView>(R.id.jcplayer).pause()
                mAudioAdapter.selectedPlayAudio = -1
            } else {
                findViewById<JcPlayerView>(R.id.jcplayer).myPlaylist?.let {
                    it.get(pos)?.let {
                        findViewById<JcPlayerView>(R.id.jcplayer).playAudio(it)
                        mAudioAdapter.selectedPlayAudio = pos
                    }
                }
            }

            // The same object is written back to its slot and every row is redrawn, so the old and
            // new selected rows both update.
            mListAudioMedia.set(pos, action)
            mAudioAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Branches on mode: cutter opens AudioTrimmerActivity for the media with RC_AUDIO_TRIM, studio
     * asks what to do through a dialog, and picker mode returns the media's path and finishes.
     */
    private fun onClickListener(action: Any) {

        if (action is Media) {

            if(isCutAudio){
              AudioTrimmerActivity.intent(getActivity(),action,RC_AUDIO_TRIM)
            }else if(isAudioStudio){
                //choose dialog Play, Delete

                val alertDialog = AlertDialogHelper(getActivity())
                alertDialog.setCallBack(object : AlertDialogHelper.AlertDialogListener {
                    // Play choice: the same toggle as onPlayPauseListener, applied to the tapped
                    // row.
                    override fun onPositiveClick(from: Int) {
                        val pos = mListAudioMedia.indexOf(action)

                        if (pos == mAudioAdapter.selectedPlayAudio) {
                            findViewById<JcPlayerView>(R.id.jcplayer).pause()
                            mAudioAdapter.selectedPlayAudio = -1
                        } else {
                            findViewById<JcPlayerView>(R.id.jcplayer).myPlaylist?.let {
                                it.get(pos)?.let {
                                    findViewById<JcPlayerView>(R.id.jcplayer).playAudio(it)
                                    mAudioAdapter.selectedPlayAudio = pos
                                }
                            }
                        }

                        mListAudioMedia.set(pos, action)
                        mAudioAdapter.notifyDataSetChanged()
                    }

                    override fun onNegativeClick(from: Int) {

                    }

                    // Delete choice.
                    override fun onNeutralClick(from: Int) {

                        val pos = mListAudioMedia.indexOf(action)

                        // The file is deleted by the path resolved from the media URI, and then
                        // its row and its playlist entry are removed, so indexes still match.
                        StorageHelper.deleteFile(getActivity(),File(RealPathUtil.getPathFromUri(getActivity(),mListAudioMedia.get(pos).uri)))

                        mListAudioMedia.removeAt(pos)
                        // The size check covers a playlist shorter than the list, for example
                        // before loading has completed; when an entry is removed, the player is
                        // given the trimmed list again so its positions stay in step with the
                        // rows.
                        if (pos < jcAudios.size) {
                            jcAudios.removeAt(pos)
                            findViewById<JcPlayerView>(R.id.jcplayer).initPlaylist(jcAudios, this@AudioSelectActivity)
                        }
                        mAudioAdapter.notifyDataSetChanged()

                    }
                })

                // After the title and message come three button labels, matching onPositiveClick
                // (play), onNegativeClick (nothing) and onNeutralClick (delete).
                alertDialog.showAlertDialog(getString(R.string.app_name), getString(R.string.msg_choose_action), getString(R.string.action_play)
                    , getString(R.string.action_cancel), getString(R.string.action_delete))


            }else{

                val intent = Intent()
                // The extra carries the file path that FileUtils.getPath derives from the media
                // URI, not the URI itself.
                intent.putExtra(EXTRA_AUDIO_URI, FileUtils.getPath(getActivity(), action.uri))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }


        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                getActivity().onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    companion object {


        /**
         * Picker mode: no extras are set, so a tap returns the chosen path to the caller under
         * requestCode.
         */
        fun intent(activity: Activity, requestCode: Int) {

            activity.startActivityForResult(
                    Intent(activity, AudioSelectActivity::class.java),
                    requestCode
            )
        }

        /**
         * Cutter mode: started without expecting a result; each tap opens the trimmer.
         */
        fun intentAudioCutter(activity: Activity) {

            val intent = Intent(activity, AudioSelectActivity::class.java)
            intent.putExtra(EXTRA_AUDIO_CUTTER,true)
            activity.startActivity(intent)
        }

        /**
         * Studio mode: started without expecting a result; each tap offers play or delete.
         */
        fun intentAudioStudioActivity(activity: Activity) {

            val intent = Intent(activity, AudioSelectActivity::class.java)
            intent.putExtra(EXTRA_AUDIO_STUDIO,true)
            activity.startActivity(intent)
        }
    }

    /**
     * Returns this activity for calls that need an Activity or Context.
     */
    private fun getActivity(): Activity = this

    private fun loadMedias() {

        // Studio mode reads the app's own audio directory through getAudioMediaFromStorage; the
        // other modes query through getMediasFromStorage with the audio filter set in initData.
        if(isAudioStudio){
            //get audios list from app directory

            mAlbum.path = FileUtils.getAppAudioDirectory(getActivity()).absolutePath


            // The query runs on the IO scheduler and every callback arrives on the main thread, so
            // onNext can change the adapter directly.
            CPHelper.getAudioMediaFromStorage(getActivity(), mAlbum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Media> {
                        override fun onSubscribe(d: Disposable) {
                            mDisposable = d
                        }

                        override fun onNext(media: Media) {
                            // The byte size is turned into a display string before the row is
                            // added.
                            media.sizeInUnit = StorageUtil.convertStorage(media.size)
                            mAudioAdapter.add(media)
                        }

                        // A failed load only shows a toast; under the Observer contract onComplete
                        // is not called after onError, so no playlist is built.
                        override fun onError(e: Throwable) {
                            CommonUtils.showToast(getActivity(), e.message)
                        }

                        override fun onComplete() {

                            // The playlist is built only after every row has arrived, one JcAudio
                            // per row in the same order, using the real file path resolved from
                            // each URI.
                            mListAudioMedia.forEach({
                                jcAudios.add(JcAudio.createFromFilePath(it.name,RealPathUtil.getPathFromUri(getActivity(),it.uri)))
                            })


                            try {
                                // The player is shown only when there is something to play, and
                                // errors while building the playlist are printed instead of ending
                                // the activity.
                                if(jcAudios.size>0) {
                                    findViewById<JcPlayerView>(R.id.jcplayer).setVisibility(View.VISIBLE)
                                    findViewById<JcPlayerView>(R.id.jcplayer).initPlaylist(jcAudios, this@AudioSelectActivity)

                                }
                                else {
                                    findViewById<JcPlayerView>(R.id.jcplayer).setVisibility(View.GONE)
                                }
                            }catch(e:Exception){
                                e.printStackTrace()
                            }

                            Log.d(TAG, "onComplete = ")
                            Log.d(TAG, "Vidoes = ${mListAudioMedia.size}")

                        }
                    })
        }
        else {


            CPHelper.getMediasFromStorage(getActivity(), mAlbum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Media> {
                        override fun onSubscribe(d: Disposable) {
                            mDisposable = d
                        }

                        override fun onNext(media: Media) {
                            media.sizeInUnit = StorageUtil.convertStorage(media.size)
                            mAudioAdapter.add(media)
                        }

                        override fun onError(e: Throwable) {
                            CommonUtils.showToast(getActivity(), e.message)
                        }

                        override fun onComplete() {

                            mListAudioMedia.forEach({
                                jcAudios.add(JcAudio.createFromFilePath(it.name,RealPathUtil.getPathFromUri(getActivity(),it.uri)))
                            })


                            // Here the playlist is set up without the visibility change or the
                            // try/catch used in studio mode.
                            findViewById<JcPlayerView>(R.id.jcplayer).initPlaylist(jcAudios, this@AudioSelectActivity);

                            Log.d(TAG, "onComplete = ")
                            Log.d(TAG, "Vidoes = ${mListAudioMedia.size}")

                        }
                    })
        }
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no further media reach the adapter.
        mDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * The toast names the path the player rejected.
     */
    override fun onPathError(jcAudio: JcAudio) {
        CommonUtils.showToast(getActivity(),"${jcAudio.path} with problems")
    }

    override fun onJcpError(throwable: Throwable) {

        CommonUtils.showToast(getActivity(),throwable.message)
    }

    override fun onStopped(status: JcStatus) {

        // The reset is posted to the UI thread because it redraws the RecyclerView.
        runOnUiThread {
            mAudioAdapter.selectedPlayAudio = -1
            mAudioAdapter.notifyDataSetChanged()
        }

    }

    /**
     * The remaining player callbacks are needed to implement JcPlayerManagerListener and do
     * nothing here.
     */
    override fun onTimeChanged(status: JcStatus) {

    }

    override fun onPreparedAudio(status: JcStatus) {

    }

    override fun onCompletedAudio() {

    }

    override fun onPaused(status: JcStatus) {

        // Any pause, including one from the player's own controls, clears the highlighted row, the
        // same as a stop.
        runOnUiThread {
            mAudioAdapter.selectedPlayAudio = -1
            mAudioAdapter.notifyDataSetChanged()
        }

    }

    override fun onContinueAudio(status: JcStatus) {

    }

    override fun onPlaying(status: JcStatus) {

    }
}
