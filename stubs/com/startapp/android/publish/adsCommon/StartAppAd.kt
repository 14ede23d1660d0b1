// Stand-in for com.startapp.android.publish (StartApp ads SDK): shows no ad and touches nothing.
package com.startapp.android.publish.adsCommon

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.startapp.android.publish.ads.splash.SplashConfig

class StartAppAd(context: Context) {
    fun showAd() {}

    companion object {
        @JvmStatic
        fun showSplash(activity: Activity, savedInstanceState: Bundle?, config: SplashConfig) {}
    }
}
