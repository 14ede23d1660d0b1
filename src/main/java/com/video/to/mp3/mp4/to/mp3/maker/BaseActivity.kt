/*
 * Shared superclass of the trimmer and player screens; adds nothing to AppCompatActivity.
 */
package com.video.to.mp3.mp4.to.mp3.maker

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
