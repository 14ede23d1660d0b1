// Stand-in for com.startapp.android.publish (StartApp ads SDK): splash settings; no splash is shown.
package com.startapp.android.publish.ads.splash

class SplashConfig {
    enum class Theme { OCEAN }
    enum class Orientation { LANDSCAPE }

    fun setTheme(theme: Theme) = this
    fun setAppName(name: String) = this
    fun setLogo(logo: Int) = this
    fun setOrientation(orientation: Orientation) = this
}
