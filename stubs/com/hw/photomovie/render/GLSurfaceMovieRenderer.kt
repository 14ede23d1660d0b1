// Stand-in for com.hw.photomovie (PhotoMovie renderer): holds the movie and filter; copies the filter of another renderer.
package com.hw.photomovie.render

import com.hw.photomovie.PhotoMovie
import com.hw.photomovie.moviefilter.IMovieFilter

open class GLSurfaceMovieRenderer(from: GLSurfaceMovieRenderer? = null) {
    internal var filter: IMovieFilter? = from?.filter
    internal var movie: PhotoMovie<*>? = null

    fun setMovieFilter(filter: IMovieFilter?) {
        this.filter = filter
    }

    fun setPhotoMovie(movie: PhotoMovie<*>?) {
        this.movie = movie
    }
}
