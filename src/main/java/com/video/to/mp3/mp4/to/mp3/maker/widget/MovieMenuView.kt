package com.video.to.mp3.mp4.to.mp3.maker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.video.to.mp3.mp4.to.mp3.maker.R

/** An entry of a movie menu panel: an icon and a name. */
interface MovieMenuItem {
    val iconRes: Int
    val name: String
}

/**
 * Base of MovieFilterView and MovieTransferView: a horizontal row with one item_movie_menu per
 * item; a tap hands the item to onItemClick.
 */
open class MovieMenuView<T : MovieMenuItem>(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val row = LinearLayout(context)
    protected var onItemClick: ((T) -> Unit)? = null

    init {
        val scroll = HorizontalScrollView(context)
        scroll.addView(row)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setItemList(items: List<T>) {
        row.removeAllViews()
        for (item in items) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_movie_menu, row, false)
            view.findViewById<ImageView>(R.id.img_movie_menu_icon).setImageResource(item.iconRes)
            view.findViewById<TextView>(R.id.txt_movie_menu_name).text = item.name
            view.setOnClickListener { onItemClick?.invoke(item) }
            row.addView(view)
        }
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
