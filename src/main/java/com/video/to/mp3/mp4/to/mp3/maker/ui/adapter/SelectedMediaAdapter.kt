/*
 * Backs a RecyclerView of chosen media, where each row shows a Glide-loaded thumbnail and a cancel
 * icon. Tapping the row calls clickListener and tapping the icon calls cancelClickListener.
 * mediaList is kept in the order given by sortingMode and sortingOrder, which sort, the change
 * methods and add all assume. add places new items by binary search instead of re-sorting.
 * Selection is held in each Media's isSelected flag, with selectedCount and
 * isAlreadyAllItemSelected tracking bulk state. The selection methods never notify the
 * RecyclerView themselves.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui.adapter

import android.annotation.SuppressLint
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

class SelectedMediaAdapter(
    context: Context,
    var list: MutableList<Media>,
    val clickListener: (Any) -> Unit,
    val cancelClickListener: (Any) -> Unit

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Shares the constructor's list object until updateValues swaps in another one, after which
     * list and mediaList differ.
     */
    var mediaList: MutableList<Media> = list
    /**
     * Defaults to DATE DESCENDING, but nothing sorts the list until sort, a change method or add
     * is called.
     */
    private var sortingMode: SortingMode = SortingMode.DATE
    private var sortingOrder: SortingOrder = SortingOrder.DESCENDING
    var selectedCount = 0
    var isAlreadyAllItemSelected: Boolean = false
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PictureVideoViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_selected_video,
                viewGroup,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as PictureVideoViewHolder).bindView(
            mediaList[position],
            clickListener,
            cancelClickListener
        )
    }


    @SuppressLint("NotifyDataSetChanged")
    fun sort() {
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    /**
     * Removes matching items by equality, ignoring any that are absent, then zeroes selectedCount
     * without notifying.
     */
    fun remove(medias: List<Media>) {
        for (media in medias) {
            mediaList.remove(media)
        }
        selectedCount = 0
    }

    /**
     * Clears every item's isSelected flag in place and sets selectedCount back to 0.
     */
    fun unSelectAll() {
        for (media in mediaList) {
            val index = mediaList.indexOf(media)
            val item = mediaList[index]
            item.isSelected = false
            mediaList[index] = item
        }
        selectedCount = 0

    }

    fun updateValues(list: MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    /**
     * Clears isSelected on the items of the given list, not mediaList, and resets selectedCount to
     * 0.
     */
    fun unSelect(medias: MutableList<Media>) {
        for (media in medias) {
            val index = medias.indexOf(media)
            val item = medias[index]
            item.isSelected = false
            medias[index] = item
        }
        selectedCount = 0

    }

    // Selects every item; if all of them were already selected, clears the selection instead.
    fun toggleAllSelectedItem() {
        // Stays true only if no unselected item turns up; an empty list leaves it true, so
        // unSelectAll runs and selectedCount becomes 0.
        isAlreadyAllItemSelected = true
        for (media in mediaList) {
            val index = mediaList.indexOf(media)
            val item = mediaList[index]
            if (!item.isSelected) {
                isAlreadyAllItemSelected = false
            }
            item.isSelected = true
            mediaList[index] = item
            // With 4 items and 2 unselected, all 4 end selected and selectedCount is 4; had all 4
            // been selected, unSelectAll below would clear them.
            selectedCount = mediaList.size

        }
        if (isAlreadyAllItemSelected) {
            unSelectAll()
        }

    }

    /**
     * Builds a fresh list of selected items in display order, empty when nothing is selected.
     */
    fun getAllSelectedItem(): List<Media> {
        val list = mutableListOf<Media>()
        for (media in mediaList) {
            if (media.isSelected) {
                list.add(media)
            }
        }
        return list


    }

    class PictureVideoViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {
        fun bindView(media: Media, clickListener: (Media) -> Unit, cancelClickListener: (Media) -> Unit) {
            // The placeholder colour shows until the thumbnail loads, and RESOURCE caching keeps
            // the decoded image for later rebinds.
            val options = RequestOptions()
                .placeholder(R.color.apache_brown)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            Glide.with(view.findViewById<ImageView>(com.video.to.R.id.img_thumbnail).context).load(media.file.absoluteFile)
                .apply(options).into(view.findViewById(com.video.to.R.id.img_thumbnail))
            view.findViewById<ImageView>(com.video.to.R.id.img_cancel_selection).setOnClickListener {
                cancelClickListener(media)
            }
            view.findViewById<ConstraintLayout>(com.video.to.R.id.item_media).setOnClickListener {
                clickListener(media)
            }
        }
    }

    /**
     * Reversing is only correct when the list is already sorted by the current mode in the
     * opposite order.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        Collections.reverse(mediaList)
        notifyDataSetChanged()
    }

    fun changeSortingMode(sortingMode: SortingMode) {
        this.sortingMode = sortingMode
        sort()
    }

    fun sortingMode(): SortingMode = sortingMode

    fun changeSortingModeOrder(sortingMode: SortingMode, order: SortingOrder) {
        this.sortingMode = sortingMode
        this.sortingOrder = order
        // sort below is stable and reorders everything, so this reversal only affects items that
        // compare as equal.
        Collections.reverse(mediaList)
        sort()

    }

    fun sortingOrder() = sortingOrder
    @SuppressLint("NotifyDataSetChanged")
    fun add(media: Media): Int {
        // The list must already be sorted by this comparator; if an equal item is found, its index
        // is used and the new item goes in front of it.
        var index = Collections.binarySearch(
            mediaList,
            media,
            MediaComparators.getComparator(sortingMode, sortingOrder)
        )
        // A negative result encodes the insertion point as -(point) - 1
        if (index < 0) index = index.inv()

        // For instance, a search result of -1 inverts to 0, so the item goes first and
        // notifyItemInserted animates just that row.
        mediaList.add(index, media)
        notifyItemInserted(index)
        return index
    }


}
