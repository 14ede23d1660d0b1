// Stand-in for com.hw.photomovie (PhotoMovie renderer): movie timer events.
package com.hw.photomovie.timer

interface IMovieTimer {
    interface MovieListener {
        fun onMovieUpdate(elapsedTime: Int)
        fun onMovieStarted()
        fun onMoviedPaused()
        fun onMovieResumed()
        fun onMovieEnd()
    }
}
