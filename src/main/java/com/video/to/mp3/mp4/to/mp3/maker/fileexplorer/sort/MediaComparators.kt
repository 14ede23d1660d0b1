/*
 * Chooses a Comparator<Media> for a sort mode and order.
 */
package com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort

import com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.model.Media

object MediaComparators {

    /**
     * DATE with DESCENDING puts the newest dateModified first.
     */
    @JvmStatic
    fun getComparator(mode: SortingMode, order: SortingOrder): Comparator<Media> = when (mode) {
        SortingMode.DATE -> when (order) {
            // Compares b with a to reverse the order, so dates 200 and 100 sort as 200, 100.
            SortingOrder.DESCENDING -> Comparator { a, b -> b.dateModified.compareTo(a.dateModified) }
        }
    }
}
