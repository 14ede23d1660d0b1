// Stand-in for com.hw.photomovie (PhotoMovie renderer): a plain View where the preview would be drawn.
package com.hw.photomovie.render

import android.content.Context
import android.util.AttributeSet
import android.view.View

class GLTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun onResume() {}
    fun onPause() {}
}
