// Stand-in for com.example.jean.jcplayer (JcPlayer): told when an audio file does not exist.
package com.example.jean.jcplayer.general.errors

import com.example.jean.jcplayer.model.JcAudio

interface OnInvalidPathListener {
    fun onPathError(jcAudio: JcAudio)
}
