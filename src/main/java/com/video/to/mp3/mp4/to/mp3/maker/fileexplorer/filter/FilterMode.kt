/*
 * The kinds of file a listing keeps; CPHelper maps each to its extension set.
 */
package com.video.to.mp3.mp4.to.mp3.maker.fileexplorer.filter

enum class FilterMode { AUDIO, VIDEO, IMAGES }
