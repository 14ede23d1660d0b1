/*
 * Backs a RecyclerView of media rows, each showing a Glide-loaded thumbnail, name and size, and
 * forwards taps and long presses to the two lambdas given at construction. The adapter keeps
 * mediaList in the order set by sortingMode and sortingOrder. The sort and change methods and add
 * all rely on that order, and add inserts by binary search so the list stays sorted without a full
 * re-sort. Selection lives in each Media's isSelected flag, with selectedCount and
 * isAlreadyAllItemSelected tracking the bulk state. The selection methods change flags and counts
 * without notifying, so rows refresh only on a later notify call.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui.adapter

import android.annotation.SuppressLint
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

class PictureVideoAdapter(
    context: Context,
    var list: MutableList<Media>,
    val clickListener: (Any) -> Unit,
    val longClickListener: (Any) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts as the very list passed in, so changes through either name are shared until
     * updateValues points mediaList at another list.
     */
    var mediaList: MutableList<Media> = list
    /**
     * The list is not sorted on construction; DATE and DESCENDING only take effect once sort, a
     * change method or add uses them.
     */
    private var sortingMode: SortingMode = SortingMode.DATE
    private var sortingOrder: SortingOrder = SortingOrder.DESCENDING
    var selectedCount: Int = 0
    var isAlreadyAllItemSelected: Boolean = false
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PictureVideoViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_video_info,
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
            longClickListener
        )
    }


    @SuppressLint("NotifyDataSetChanged")
    fun sort() {
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    /**
     * Removes each given item by equality and zeroes selectedCount; items not present are skipped,
     * and no notify is sent.
     */
    fun remove(medias: List<Media>) {
        for (media in medias) {
            mediaList.remove(media)
        }
        selectedCount = 0
    }

    /**
     * Clears isSelected on every item in place and resets selectedCount to 0.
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
     * Works on the list passed in rather than mediaList, clearing isSelected on its items and
     * resetting selectedCount to 0.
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
        // Assumed true until an unselected item is found; with an empty list it stays true, so
        // unSelectAll runs and selectedCount ends at 0.
        isAlreadyAllItemSelected = true
        for (media in mediaList) {
            val index = mediaList.indexOf(media)
            val item = mediaList[index]
            if (!item.isSelected) {
                isAlreadyAllItemSelected = false
            }
            item.isSelected = true
            mediaList[index] = item
            // With 3 items of which 1 is unselected, every item ends selected and selectedCount is
            // 3; if all 3 were already selected, unSelectAll below clears them and the count
            // returns to 0.
            selectedCount = mediaList.size

        }
        if (isAlreadyAllItemSelected) {
            unSelectAll()
        }

    }

    /**
     * Returns a new list of the selected items in current display order, empty when none are
     * selected.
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
        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            longClickListener: (Media) -> Unit
        ) {
            // RESOURCE caches the decoded, transformed image so rebinding a row skips decoding the
            // file again; the placeholder colour shows until the load finishes.
            val options = RequestOptions()
                .placeholder(R.color.apache_brown)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            Glide.with(view.findViewById<ImageView>(com.video.to.R.id.img_thumbnail).context).load(media.file.absoluteFile)
                .apply(options).into(view.findViewById(com.video.to.R.id.img_thumbnail))
            view.findViewById<TextView>(com.video.to.R.id.txt_name).text = media.name
            view.findViewById<TextView>(com.video.to.R.id.txt_size).text =
                media.sizeInUnit
            view.findViewById<ConstraintLayout>(com.video.to.R.id.item_media).setOnClickListener {
                clickListener(media)
            }
            view.findViewById<ConstraintLayout>(com.video.to.R.id.item_media).setOnLongClickListener {
                // Returning true consumes the long press so the plain click listener does not also
                // fire.
                longClickListener(media)
                true
            }
        }
    }

    /**
     * Reverses instead of re-sorting, so the list must already be sorted by the current mode in
     * the opposite order for the result to match the new order.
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
        // Collections.sort is stable, so this reversal only decides the relative order of items
        // the new comparator treats as equal.
        Collections.reverse(mediaList)
        sort()

    }

    fun sortingOrder() = sortingOrder
    @SuppressLint("NotifyDataSetChanged")
    fun add(media: Media): Int {
        // Requires mediaList to be sorted by this same comparator; when an equal item exists its
        // index is returned, and the new item goes before it.
        var index = Collections.binarySearch(
            mediaList,
            media,
            MediaComparators.getComparator(sortingMode, sortingOrder)
        )
        // A negative result encodes the insertion point as -(point) - 1
        if (index < 0) index = index.inv()

        // For example, a search result of -3 inverts to 2, the item is added at position 2, and
        // only that row is animated in.
        mediaList.add(index, media)
        notifyItemInserted(index)
        return index
    }


}
