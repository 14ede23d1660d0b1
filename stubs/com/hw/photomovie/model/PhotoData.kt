// Stand-in for com.hw.photomovie (PhotoMovie renderer): one photo of a movie.
package com.hw.photomovie.model

abstract class PhotoData
