/*
 * Sort directions for MediaComparators; DESCENDING puts larger values first.
 */
package com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.sort

enum class SortingOrder { DESCENDING }
