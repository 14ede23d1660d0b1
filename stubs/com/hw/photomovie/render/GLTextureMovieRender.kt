// Stand-in for com.hw.photomovie (PhotoMovie renderer): the renderer bound to a GLTextureView.
package com.hw.photomovie.render

class GLTextureMovieRender(internal val view: GLTextureView) : GLSurfaceMovieRenderer()
