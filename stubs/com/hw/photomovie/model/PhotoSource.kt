// Stand-in for com.hw.photomovie (PhotoMovie renderer): the photos of a movie, in order.
package com.hw.photomovie.model

class PhotoSource(val photoDataList: List<PhotoData>)
