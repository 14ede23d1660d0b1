// Stand-in for com.startapp.android.publish (StartApp ads SDK): initialisation does nothing.
package com.startapp.android.publish.adsCommon

import android.app.Activity

object StartAppSDK {
    @JvmStatic
    fun init(activity: Activity, appId: String, returnAds: Boolean) {}
}
