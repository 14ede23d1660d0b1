package com.video.to.mp3.mp4.to.mp3.maker.widget

import com.hw.photomovie.moviefilter.BaseMovieFilter
import com.hw.photomovie.moviefilter.IMovieFilter

class FilterItem(override val iconRes: Int, override val name: String, val type: FilterType) : MovieMenuItem {

    /** The renderer's filter for this type; NONE gives no filter. */
    fun initFilter(): IMovieFilter? = if (type == FilterType.NONE) null else BaseMovieFilter(type.name)
}
