/*
 * Kinds of movie filter; FilterItem hands each name except NONE to BaseMovieFilter.
 */
package com.video.to.mp3.mp4.to.mp3.maker.widget

enum class FilterType {
    NONE, GRAY, KUWAHARA, SNOW, LUT1, LUT2, LUT3, LUT4, LUT5, CAMEO
}
