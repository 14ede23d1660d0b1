/*
 * Shows a list of Media items as audio rows in a RecyclerView and sends row taps and play/pause
 * taps to the two callbacks. The adapter reads mediaList, which is the passed list until
 * updateValues replaces it. Selection lives in each item's isSelected flag, and selectedCount is
 * set beside it rather than counted from the flags. The sort methods keep mediaList ordered by the
 * current mode and order, and add relies on that order when it binary-searches for an insertion
 * slot.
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
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort.MediaComparators
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort.SortingMode
import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort.SortingOrder
import java.util.Collections

class AudioAdapter(
    context: Context,
    var list: MutableList<Media>,
    val clickListener: (Media) -> Unit,
    val clickListenerPlayPause: (Media) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This holds the same list object as the constructor argument, so in-place sorts and edits
     * also show through list until updateValues swaps it.
     */
    var mediaList: MutableList<Media> = list
    private var sortingMode = SortingMode.DATE
    private var sortingOrder = SortingOrder.DESCENDING
    /**
     * toggleAllSelectedItem sets this to the full size, and the unselect and remove methods set it
     * to 0.
     */
    var selectedCount: Int = 0
    var isAlreadyAllItemSelected: Boolean = false
    /**
     * This is the adapter position whose row shows the pause icon. The value -1 matches no
     * position, so every row shows play.
     */
    var selectedPlayAudio = -1
    var audioPlayer: IAudioPlayer? = null

    class AudioViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            clickListenerPlayPause: (Media) -> Unit,
            selectedPlayAudio: Int
        ) {
            val name = view.findViewById<TextView>(com.video.to.R.id.txt_name)
            val size = view.findViewById<TextView>(com.video.to.R.id.txt_size)
            name.text = media.name
            size.text = media.sizeInUnit
            view.findViewById<ConstraintLayout>(com.video.to.R.id.item_media).setOnClickListener {
                clickListener(media)
            }
            view.findViewById<ImageView>(com.video.to.R.id.imgPlayPause).setOnClickListener {
                clickListenerPlayPause(media)
            }
            // This compares with adapterPosition at bind time, so rows only change icon after the
            // caller updates selectedPlayAudio and rebinds them.
            if(selectedPlayAudio == adapterPosition){
                view.findViewById<ImageView>(com.video.to.R.id.imgPlayPause).setImageResource(R.drawable.ic_pause_audio)
            }else{
                view.findViewById<ImageView>(com.video.to.R.id.imgPlayPause).setImageResource(R.drawable.ic_audio_play)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_audio_info, parent, false)
        return AudioViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    fun updateValues(list: MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    /**
     * Selects every item. If all of them were already selected, it clears them instead. Example:
     * with three items and one unselected, all three end up selected and selectedCount is 3.
     */
    fun toggleAllSelectedItem() {
        // Stays true only if every item was already selected before this call
        isAlreadyAllItemSelected = true
        for (media in mediaList) {
            val dataIndex = mediaList.indexOf(media)
            val model = mediaList[dataIndex]
            if (!model.isSelected) {
                isAlreadyAllItemSelected = false
            }
            model.isSelected = true
            mediaList[dataIndex] = model
            selectedCount = mediaList.size
        }

        if (isAlreadyAllItemSelected) {
            unSelectAll()
        }
    }

    /**
     * Returns a new list of the flagged items in display order. It is empty when none are
     * selected.
     */
    fun getAllSelectedItem(): List<Media> {
        val list: MutableList<Media> = ArrayList()
        for (media in mediaList) {
            if (media.isSelected) {
                list.add(media)
            }
        }
        return list
    }

    fun unSelectAll() {
        for (media in mediaList) {
            val dataIndex = mediaList.indexOf(media)
            val model = mediaList[dataIndex]
            model.isSelected = false
            mediaList[dataIndex] = model
        }
        selectedCount = 0
    }

    /**
     * Clears the flag only on the given items, but still resets selectedCount to 0 even if other
     * items stay selected.
     */
    fun unSelect(medias: MutableList<Media>) {
        for (media in medias) {
            val dataIndex = medias.indexOf(media)
            val model = medias[dataIndex]
            model.isSelected = false
            medias[dataIndex] = model
        }
        selectedCount = 0
    }

    /**
     * Removes items by equality and sends no change notification, so the caller has to refresh the
     * view.
     */
    fun remove(medias: MutableList<Media>) {
        for (media in medias) {
            mediaList.remove(media)
        }
        selectedCount = 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as AudioViewHolder
        item.bindView(mediaList[position], clickListener, clickListenerPlayPause, selectedPlayAudio)
    }

    fun sort() {
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    /**
     * Reverses the current order instead of re-sorting. This gives the new order only if the list
     * was already sorted under the old one.
     */
    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        Collections.reverse(mediaList)
        notifyDataSetChanged()
    }

    fun changeSortingMode(sortingMode: SortingMode) {
        this.sortingMode = sortingMode
        sort()
    }

    /**
     * Stores both settings, and the full sort that follows decides the final order.
     */
    fun changeSortingModeOrder(sortingMode: SortingMode, order: SortingOrder) {
        this.sortingMode = sortingMode
        this.sortingOrder = order
        Collections.reverse(mediaList)
        sort()
    }

    fun sortingMode(): SortingMode {
        return sortingMode
    }

    fun sortingOrder(): SortingOrder = sortingOrder

    /**
     * Returns the index where the item was inserted. When an equal item exists, the new item goes
     * at that match's position, ahead of it.
     */
    fun add(media: Media): Int {
        var index = Collections.binarySearch(
            mediaList,
            media,
            MediaComparators.getComparator(sortingMode, sortingOrder)
        )
        // binarySearch returns -(insertion point) - 1 when no match; inverting the bits gives the
        // point back, so -3 becomes insertion point 2.
        if (index < 0) index = index.inv()

        mediaList.add(index, media)
        notifyItemInserted(index)

        return index
    }
}
