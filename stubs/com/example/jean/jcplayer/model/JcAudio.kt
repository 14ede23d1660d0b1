// Stand-in for com.example.jean.jcplayer (JcPlayer): one playable audio file.
package com.example.jean.jcplayer.model

class JcAudio(val title: String, val path: String) {
    companion object {
        @JvmStatic
        fun createFromFilePath(title: String, path: String) = JcAudio(title, path)
    }
}
