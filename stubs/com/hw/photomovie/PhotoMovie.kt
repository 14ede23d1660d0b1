// Stand-in for com.hw.photomovie (PhotoMovie renderer): photos plus a transition type.
package com.hw.photomovie

import com.hw.photomovie.model.PhotoData
import com.hw.photomovie.model.PhotoSource

class PhotoMovie<T : PhotoData>(val photoSource: PhotoSource, val type: PhotoMovieFactory.PhotoMovieType)
