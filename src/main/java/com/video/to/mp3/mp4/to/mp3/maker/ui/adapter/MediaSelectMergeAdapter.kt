/*
 * Backs a RecyclerView of media thumbnails that the user picks from for merging. Selection state
 * is kept on the Media objects themselves, through their isSelected flag, with selectedCount
 * alongside. onBindViewHolder passes each item of mediaList to bindView, which draws the
 * thumbnail, the selection overlay and the video badge, and routes taps to the two constructor
 * callbacks. The sort helpers reorder mediaList in place and then refresh the view. add assumes
 * mediaList is already ordered by the current sortingMode and sortingOrder.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort.MediaComparators
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort.SortingMode
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort.SortingOrder
import java.util.Collections

class MediaSelectMergeAdapter(
    context: Context,
    var list:MutableList<Media>,
    private val clickListener: (Media) -> Unit,
    private val longClickListener:(Media) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder> () {

    /**
     * Both start as DATE, DESCENDING; sort and add build their comparator from these two fields.
     */
    private var sortingMode = SortingMode.DATE
    private var sortingOrder = SortingOrder.DESCENDING
    /**
     * toggleAllSelectedItem sets this to the full list size; unSelectAll, unSelect and remove
     * reset it to 0.
     */
    var selectedCount = 0
    /**
     * Starts as the same list object as list; updateValues replaces only this field, and every
     * other method reads this one.
     */
    var mediaList = list
    var isAlreadyAllItemSelected = false

    fun updateValues(list:MutableList<Media>){
        this.mediaList = list
        notifyDataSetChanged()
    }

    public class PictureVideoViewHolder(val view : View) : RecyclerView.ViewHolder(view) {

        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            longClickListener: (Media) -> Unit,
        ) {

            // The colour resource shows while the image loads; RESOURCE caches the decoded result,
            // not the original file.
            val options = RequestOptions().placeholder(R.color.apache_brown)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

            Glide.with(view.findViewById<ImageView>(com.video.to.R.id.img_thumbnail).context).load(media.file.absoluteFile).apply(options).into(view.findViewById<ImageView>(com.video.to.R.id.img_thumbnail))
            // Overlay and check mark are shown or hidden together, so a recycled view never keeps
            // the previous item's state.
            if (media.isSelected){
                view.findViewById<ImageView>(com.video.to.R.id.img_selected).visibility =  View.VISIBLE
                view.findViewById<View>(com.video.to.R.id.forground_view).visibility =  View.VISIBLE
            }else{
                view.findViewById<ImageView>(com.video.to.R.id.img_selected).visibility =  View.GONE
                view.findViewById<View>(com.video.to.R.id.forground_view).visibility =  View.GONE
            }
            if (media.isVideo) {
                view.findViewById<ImageView>(com.video.to.R.id.img_video_icon).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(com.video.to.R.id.img_video_icon).visibility = View.GONE
            }

            view.findViewById<ConstraintLayout>(com.video.to.R.id.item_media).setOnClickListener {
                clickListener(media)

            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            view.findViewById<ConstraintLayout>(com.video.to.R.id.item_media).setOnLongClickListener {
                longClickListener(media)
                true
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_video_merge_info, parent, false)
        return PictureVideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    /**
     * Selects every item. The flag stays true only if every item was already selected, and then
     * everything is cleared instead.
     */
    fun toggleAllSelectedItem() {
        // Starts true, and any unselected item flips it to false. Example: with 3 items, 2
        // selected, the flag ends false and all 3 become selected with count 3. A second call
        // keeps it true, so unSelectAll clears them and the count becomes 0.
        isAlreadyAllItemSelected = true
        mediaList.forEach {
            val item = mediaList[(mediaList.indexOf(it))]
            if (!item.isSelected) {
                isAlreadyAllItemSelected = false
            }
            item.isSelected = true
            mediaList[(mediaList.indexOf(it))] = item
            selectedCount = mediaList.size
        }
        if (isAlreadyAllItemSelected) {
            unSelectAll()
        }
    }

    /**
     * Builds a new list in the current display order; mediaList itself is not changed.
     */
    fun getAllSelectedItem(): List<Media> {
        val list = ArrayList<Media>()
        mediaList.forEach {
            if (it.isSelected) {
                list.add(it)
            }
        }
        return list
    }


    fun unSelectAll() {
        mediaList.forEach {
            val item = mediaList[(mediaList.indexOf(it))]
            item.isSelected = false
            mediaList[(mediaList.indexOf(it))] = item
        }
        selectedCount = 0
    }

    /**
     * Clears isSelected on the objects in medias, not in mediaList; rows reflect this only where
     * those are the same Media instances.
     */
    fun unSelect(medias: MutableList<Media>) {
        medias.forEach {
            val item = medias[(medias.indexOf(it))]
            item.isSelected = false
            medias[(medias.indexOf(it))] = item
        }
        selectedCount = 0
    }

    /**
     * Each call removes the first element equal to the given one, and no notify call is made here.
     */
    fun remove(medias: List<Media>) {
        medias.forEach {
            mediaList.remove(it)
        }
        selectedCount = 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates PictureVideoViewHolder.
        val photoHolder = holder as PictureVideoViewHolder
        photoHolder.bindView(mediaList[position], clickListener, longClickListener)

    }

    fun sort() {
        // Collections.sort sorts in place and is stable, so items that compare equal keep their
        // current relative order.
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode,sortingOrder))
        notifyDataSetChanged()
    }

    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder


        // Flips the current order instead of sorting again; e.g. a DESCENDING list [C,B,A] becomes
        // [A,B,C]. This only yields the new order if the list was sorted by the old one.
        Collections.reverse(mediaList)
        notifyDataSetChanged()

    }

    fun changeSortingMode(sortingMode: SortingMode) {
        this.sortingMode = sortingMode
        sort()
    }

    fun changeSortingModeOrder(sortingMode: SortingMode, order: SortingOrder) {
        this.sortingMode = sortingMode
        this.sortingOrder = order
        // Reversing before the stable sort means items that compare equal end up in the reverse of
        // their prior order.
        Collections.reverse(mediaList)
        sort()
    }
    fun sortingMode(): SortingMode {
        return sortingMode
    }

    fun sortingOrder(): SortingOrder {
        return sortingOrder
    }

    fun add(media: Media): Int {
        // binarySearch needs mediaList sorted by this same comparator. Example: if media belongs
        // between positions 1 and 2, the result is -3, which becomes index 2.
        var index = Collections.binarySearch(mediaList, media, MediaComparators.getComparator(sortingMode, sortingOrder))
        // a negative result encodes the insertion point as -(point) - 1
        if (index < 0)
            index = -index - 1
        mediaList.add(index, media)
        // Only this method announces a single insertion; the other mutators refresh the whole list
        // or do not notify.
        notifyItemInserted(index)
        return index
    }
}
