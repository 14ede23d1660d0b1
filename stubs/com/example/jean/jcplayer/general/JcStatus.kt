// Stand-in for com.example.jean.jcplayer (JcPlayer): the state reported to listeners.
package com.example.jean.jcplayer.general

import com.example.jean.jcplayer.model.JcAudio

class JcStatus(val jcAudio: JcAudio?)
