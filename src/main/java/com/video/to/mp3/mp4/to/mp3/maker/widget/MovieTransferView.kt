/*
 * Transition panel: setTransferCallback sends each tapped TransferItem of the inherited row to
 * TransferCallback.onTransferSelect, and until it is called, taps do nothing.
 */
package com.video.to.mp3.mp4.to.mp3.maker.widget

import android.content.Context
import android.util.AttributeSet

/** Root of res/layout/movie_menu_transfer.xml. */
class MovieTransferView(context: Context, attrs: AttributeSet?) : MovieMenuView<TransferItem>(context, attrs) {

    interface TransferCallback {
        fun onTransferSelect(item: TransferItem)
    }

    fun setTransferCallback(callback: TransferCallback) {
        // Replaces any earlier callback, because onItemClick holds just one.
        onItemClick = { callback.onTransferSelect(it) }
    }
}
