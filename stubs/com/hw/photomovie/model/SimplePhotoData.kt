// Stand-in for com.hw.photomovie (PhotoMovie renderer): a photo read from a file path.
package com.hw.photomovie.model

import android.content.Context

class SimplePhotoData(context: Context, val path: String, state: Int) : PhotoData()
