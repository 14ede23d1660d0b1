/*
 * Drives a RecyclerView of the user's saved videos, each row showing a thumbnail, name, size and
 * duration. Selection is stored in each Media's isSelected flag, and a running selectedCount is
 * kept beside it. onBindViewHolder hands mediaList[position] to VideoViewHolder.bindView, which
 * fills the row and forwards taps to the constructor callbacks. Sorting state (mode and order)
 * decides both how sort reorders mediaList and where add inserts. add therefore relies on the list
 * already being sorted under that state.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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

class MyStudioVideoAdapter(
    context: Context,
    var list:MutableList<Media>,
    private val clickListener: (Media) -> Unit,
    private val longClickListener:(Media) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder> () {

    private var sortingMode = SortingMode.DATE
    private var sortingOrder = SortingOrder.DESCENDING
    var selectedCount = 0
    /**
     * Shares the list object passed as list until updateValues swaps in another; all reads go
     * through this field.
     */
    var mediaList = list
    var isAlreadyAllItemSelected = false

    fun updateValues(list:MutableList<Media>){
        this.mediaList = list
        notifyDataSetChanged()
    }

    public class VideoViewHolder(val view : View) : RecyclerView.ViewHolder(view) {

        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            longClickListener: (Media) -> Unit,
        ) {
            // The colour placeholder covers the image until Glide finishes loading; the disk cache
            // keeps the transformed resource.
            val options = RequestOptions().placeholder(R.color.apache_brown)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

            Glide.with(view.findViewById<ImageView>(com.video.to.R.id.img_thumbnail).context).load(media.file.absoluteFile).apply(options).into(view.findViewById<ImageView>(
                com.video.to.R.id.img_thumbnail))
            // sizeInUnit and humanReadAbleTime are shown exactly as Media provides them, with no
            // formatting here.
            view.findViewById<TextView>(com.video.to.R.id.txt_name).text = media.name
            view.findViewById<TextView>(com.video.to.R.id.txt_size).text = media.sizeInUnit
            view.findViewById<TextView>(com.video.to.R.id.txt_duration).text = media.humanReadAbleTime
            view.findViewById<ConstraintLayout>(com.video.to.R.id.item_media).setOnClickListener {
                clickListener(media)

            }
            // Returning true marks the long press handled, keeping the click listener from running
            // too.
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
            LayoutInflater.from(parent.context).inflate(R.layout.item_my_studio_video_info, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    /**
     * Selects every item, unless every item was already selected: then everything is cleared.
     */
    fun toggleAllSelectedItem() {
        // Assumed true until an unselected item is found. Example: 4 items, all selected, leaves
        // it true, so unSelectAll runs and the count returns to 0; one unselected item leaves all
        // 4 selected with count 4.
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
     * Returns a fresh list in display order.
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
     * Acts on the objects in medias, not on mediaList; the counter is reset to 0.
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
     * Removal is by equality, first match only, without any notify call.
     */
    fun remove(medias: List<Media>) {
        medias.forEach {
            mediaList.remove(it)
        }
        selectedCount = 0
    }

    /**
     * Removes a single element equal to media, leaving selectedCount untouched.
     */
    fun removeOneMedia(media: Media) {
        mediaList.remove(media)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Safe to cast, since onCreateViewHolder creates only VideoViewHolder.
        val videoHolder = holder as VideoViewHolder
        videoHolder.bindView(mediaList[position], clickListener, longClickListener)
    }

    fun sort() {
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode,sortingOrder))
        notifyDataSetChanged()
    }

    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        // Reverses instead of re-sorting; correct only while the list is still sorted by the
        // previous order.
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
        // Collections.sort is stable, so reversing first leaves ties in the opposite of their
        // earlier order.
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
        // A non-negative result is an equal element's index, and the new item goes there.
        // Otherwise, e.g. -1 maps to index 0, the front of the list.
        var index = Collections.binarySearch(mediaList, media, MediaComparators.getComparator(sortingMode, sortingOrder))
        // a negative result encodes the insertion point as -(point) - 1
        if (index < 0)
            index = -index - 1
        mediaList.add(index, media)
        notifyItemInserted(index)
        return index
    }
}
