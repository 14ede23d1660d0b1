/*
 * Filter panel: setFilterCallback sends each tapped FilterItem of the inherited row to
 * FilterCallback.onFilterSelect, and until it is called, taps do nothing.
 */
package com.video.to.mp3.mp4.to.mp3.maker.widget

import android.content.Context
import android.util.AttributeSet

/** Root of res/layout/movie_menu_filter.xml. */
class MovieFilterView(context: Context, attrs: AttributeSet?) : MovieMenuView<FilterItem>(context, attrs) {

    interface FilterCallback {
        fun onFilterSelect(item: FilterItem)
    }

    fun setFilterCallback(callback: FilterCallback) {
        // Replaces any earlier callback, since onItemClick holds only one.
        onItemClick = { callback.onFilterSelect(it) }
    }
}
