// Stand-in for com.hw.photomovie (PhotoMovie renderer): builds a movie; null when there are no photos.
package com.hw.photomovie

import com.hw.photomovie.model.PhotoData
import com.hw.photomovie.model.PhotoSource

object PhotoMovieFactory {
    enum class PhotoMovieType { HORIZONTAL_TRANS, VERTICAL_TRANS, WINDOW, GRADIENT, SCALE_TRANS, THAW, SCALE }

    @JvmStatic
    fun generatePhotoMovie(photoSource: PhotoSource?, type: PhotoMovieType): PhotoMovie<PhotoData>? =
        photoSource?.let { PhotoMovie(it, type) }
}
