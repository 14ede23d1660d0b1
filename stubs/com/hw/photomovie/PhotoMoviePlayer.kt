// Stand-in for com.hw.photomovie (PhotoMovie renderer): draws nothing; reports preparing and play state to its listeners.
package com.hw.photomovie

import android.content.Context
import android.net.Uri
import com.hw.photomovie.render.GLSurfaceMovieRenderer
import com.hw.photomovie.render.GLTextureMovieRender
import com.hw.photomovie.timer.IMovieTimer

class PhotoMoviePlayer(context: Context) {

    interface OnPreparedListener {
        fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float)
        fun onPrepared(moviePlayer: PhotoMoviePlayer, width: Int, height: Int)
        fun onError(moviePlayer: PhotoMoviePlayer)
    }

    private var renderer: GLSurfaceMovieRenderer? = null
    private var movieListener: IMovieTimer.MovieListener? = null
    private var preparedListener: OnPreparedListener? = null
    private var movie: PhotoMovie<*>? = null
    private var music: Uri? = null
    private var loop = false
    private var prepared = false
    private var playing = false

    fun setMovieRenderer(renderer: GLSurfaceMovieRenderer?) {
        this.renderer = renderer
    }

    fun setMovieListener(listener: IMovieTimer.MovieListener?) {
        movieListener = listener
    }

    fun setOnPreparedListener(listener: OnPreparedListener?) {
        preparedListener = listener
    }

    fun setLoop(loop: Boolean) {
        this.loop = loop
    }

    fun setMusic(context: Context, uri: Uri?) {
        music = uri
    }

    fun setDataSource(movie: PhotoMovie<*>?) {
        this.movie = movie
        prepared = false
        renderer?.setPhotoMovie(movie)
    }

    /**
     * Reports preparing at full progress and then prepared at once, on the calling thread, with
     * the view's size or 0 by 0; the real player loads the photos first and reports prepared only
     * after that.
     */
    fun prepare() {
        if (movie == null) {
            preparedListener?.onError(this)
            return
        }
        prepared = true
        val view = (renderer as? GLTextureMovieRender)?.view
        preparedListener?.onPreparing(this, 1f)
        preparedListener?.onPrepared(this, view?.width ?: 0, view?.height ?: 0)
    }

    fun start() {
        if (!prepared || playing) return
        playing = true
        movieListener?.onMovieStarted()
    }

    fun pause() {
        if (!playing) return
        playing = false
        movieListener?.onMoviedPaused()
    }

    fun stop() {
        if (!prepared) return
        playing = false
        movieListener?.onMovieEnd()
    }

    fun destroy() {
        stop()
        prepared = false
        renderer = null
        movie = null
        movieListener = null
        preparedListener = null
    }
}
