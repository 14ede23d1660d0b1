/*
 * Declares an activity that only shows the activity_audio_trim_alternative layout, with a
 * companion helper that launches it.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.video.to.mp3.mp4.to.mp3.maker.R

class AudioTrimmerActivityAlternative : AppCompatActivity() {

    companion object {

        /**
         * Launches the activity for a result under the given request code, passing no extras.
         */
        fun intent(activity: Activity, requestCode: Int) {

            activity.startActivityForResult(
                    Intent(activity, AudioTrimmerActivityAlternative::class.java),
                    requestCode
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_trim_alternative)
    }
}
