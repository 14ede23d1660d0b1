/*
 * A transition menu entry that pairs an icon and a name with a PhotoMovieType.
 */
package com.video.to.mp3.mp4.to.mp3.maker.widget

import com.hw.photomovie.PhotoMovieFactory

class TransferItem(
    override val iconRes: Int,
    override val name: String,
    val type: PhotoMovieFactory.PhotoMovieType
) : MovieMenuItem
