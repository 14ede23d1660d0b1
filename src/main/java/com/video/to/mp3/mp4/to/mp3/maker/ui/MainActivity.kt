/*
 * Serves as the home screen. Each tapped view is routed to a feature action: video cutting, audio
 * cutting, recording, audio extraction, video creation, merging or the studio, and several taps
 * also show an ad. Every feature action first checks storage permissions (plus the microphone for
 * the two audio actions), then either opens its screen or asks for permission using the request
 * code tied to that action. EasyPermissions passes the system result to the granted or denied
 * callbacks, which map the code back to the same action so it checks again.
 */
package com.video.to.mp3.mp4.to.mp3.maker.ui

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.startapp.android.publish.ads.splash.SplashConfig
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import com.video.to.mp3.mp4.to.mp3.maker.R
import com.video.to.mp3.mp4.to.mp3.maker.RC_READ_WRITE
import com.video.to.mp3.mp4.to.mp3.maker.RC_READ_WRITE_CREATE_VIDEO
import com.video.to.mp3.mp4.to.mp3.maker.RC_READ_WRITE_EXTRACT_AUDIO
import com.video.to.mp3.mp4.to.mp3.maker.RC_READ_WRITE_MEDIA_SELECT_MERGE
import com.video.to.mp3.mp4.to.mp3.maker.RC_READ_WRITE_MY_STUDIO
import com.video.to.mp3.mp4.to.mp3.maker.RC_READ_WRITE_RECORD
import com.video.to.mp3.mp4.to.mp3.maker.RC_READ_WRITE_RECORD_MIC
import com.video.to.mp3.mp4.to.mp3.maker.utils.GernalHelper

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks
{
    val TAG = MainActivity::class.java.simpleName

    // Created with this activity before onCreate runs. onClick calls showAd on it after several of
    // the actions.
    private val startAppAd = StartAppAd(this)

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // The ad SDK is initialised before showSplash below, which relies on it.
        StartAppSDK.init(getActivity(), "YOUR_STARTAPP_APP_ID", true);

        val theme = SplashConfig.Theme.OCEAN;
        // Splash settings are the ocean theme, the app name, the logo drawable and landscape
        // orientation. They are passed to showSplash together with savedInstanceState.
        val parameters = SplashConfig().setTheme(theme)
                .setAppName("Video To Mp3")
                .setLogo(R.drawable.img_cutter)
                .setOrientation(SplashConfig.Orientation.LANDSCAPE);
        StartAppAd.showSplash(getActivity(), savedInstanceState, parameters);


    }


    // Dispatches by view id. A feature's text label and its picture view call the same action, but
    // whether an ad follows depends on the id: txt_trimmer opens the cutter with no ad, while
    // view_video_trimmer also shows one. Ids not listed do nothing.
    fun onClick(view: View)
    {
        when (view.id)
        {
            R.id.txt_trimmer ->
                cutVideo()

            R.id.view_video_trimmer  ->
            {
                cutVideo()
                // The ad is shown right after the action runs, whether that action opened a screen
                // or only asked for permission.
                startAppAd.showAd()
            }

            R.id.txt_audio_cutter  ->
            {
                audioCutter()
                startAppAd.showAd()
            }

            R.id.view_picture_audio_cutter ->
                audioCutter()

            R.id.txt_record_audio ->
            {
                recordAudio()
                startAppAd.showAd()
            }

            R.id.view_record_audio ->
                recordAudio()

            R.id.txt_extract_audio ->
                extractAudio()

            R.id.view_picture_audio_extractor ->
            {
                extractAudio()
                startAppAd.showAd()
            }
            R.id.txt_create_video, R.id.view_picture_create_video ->
            {

                createVideo()
                startAppAd.showAd()
            }
            R.id.txt_my_studio, R.id.view_my_studio  ->
            {
                myStudioIntent()
                startAppAd.showAd()
            }

            R.id.txt_merge_video ->
                mergeVideo()

            // Rate and share need no permission, so they call the helper directly.
            R.id.txt_rate_us                                                    ->
                GernalHelper.rateUs(getActivity())

            R.id.txt_share                                                      ->
            {
                val shareText = getString(R.string.msg_download_app)
                GernalHelper.shareApp(getActivity(), shareText)
                startAppAd.showAd()
            }
        }
    }

    // Like the other action methods, this either opens its screen now or requests permission with
    // its own code. requestAgainOrPerformAction calls it again with that code once the result
    // arrives.
    private fun createVideo()
    {
        if (hasReadWritePermission())
        {
            MediaSelectMergingActivity.intentCreateVideo(getActivity())
        }
        else
        {
            requestWriteReadPermission(RC_READ_WRITE_CREATE_VIDEO)
        }

    }

    private fun extractAudio() {
        if (hasReadWritePermission())
        {
            VideoSelectActivity.intentExtractAudio(getActivity())
        }
        else
        {
            requestWriteReadPermission(RC_READ_WRITE_EXTRACT_AUDIO)
        }
    }

    // Needs RECORD_AUDIO as well as storage, so it uses the wider check and request. Its code,
    // RC_READ_WRITE_RECORD, maps back to audioCutter, while recordAudio uses
    // RC_READ_WRITE_RECORD_MIC.
    private fun audioCutter() {
        if (hasAudioReadWritePermission())
        {
            AudioSelectActivity.intentAudioCutter(getActivity())
        }
        else
        {
            requestRecordAudioWriteReadPermission(RC_READ_WRITE_RECORD)
        }
    }

    private fun mergeVideo() {
        if (hasReadWritePermission())
        {
            MediaSelectMergingActivity.intent(getActivity())
        }
        else
        {
            requestWriteReadPermission(RC_READ_WRITE_MEDIA_SELECT_MERGE)
        }
    }

    private fun recordAudio() {
        if (hasAudioReadWritePermission())
        {
            AudioTrimmerActivity.intentRecordAudio(getActivity())
        }
        else
        {
            requestRecordAudioWriteReadPermission(RC_READ_WRITE_RECORD_MIC)
        }
    }

    private fun myStudioIntent() {
        if (hasReadWritePermission())
        {
            MyStudioActivity.intent(getActivity())
        }
        else
        {
            requestWriteReadPermission(RC_READ_WRITE_MY_STUDIO)
        }
    }

    // Uses the plain RC_READ_WRITE code, which maps back to cutVideo.
    private fun cutVideo(){
        // check for permission
        if (hasReadWritePermission())
        {
            VideoSelectActivity.intent(getActivity())
        }
        else
        {
            requestWriteReadPermission(RC_READ_WRITE)
        }
    }

    // Returns this activity typed as Activity, for the helper and library calls that take one.
    private fun getActivity(): Activity = this@MainActivity



    // Hands the system result to EasyPermissions, which then calls onPermissionsGranted and/or
    // onPermissionsDenied on this activity.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // If a denied permission was refused permanently, a new request would not show the system
        // dialog, so the app settings screen is opened instead. Otherwise the action is run again,
        // which requests once more.
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            AppSettingsDialog.Builder(getActivity()).build().show()
        } else {
            requestAgainOrPerformAction(requestCode)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Runs the matching action again. Because that action re-checks every permission it needs,
        // its screen opens only when all of them are now held; otherwise a new request is made.
        requestAgainOrPerformAction(requestCode)
    }

    // request codes are the ones passed by the action methods above
    private fun requestAgainOrPerformAction(requestCode: Int)
    {
        // Any other code matches no branch, so nothing happens.
        when (requestCode)
        {
            RC_READ_WRITE_MEDIA_SELECT_MERGE -> mergeVideo()
            RC_READ_WRITE_MY_STUDIO -> myStudioIntent()
            RC_READ_WRITE_RECORD -> audioCutter()
            RC_READ_WRITE_EXTRACT_AUDIO -> extractAudio()
            RC_READ_WRITE -> cutVideo()
            RC_READ_WRITE_RECORD_MIC -> recordAudio()
            RC_READ_WRITE_CREATE_VIDEO -> createVideo()
        }
    }



    private fun hasReadWritePermission(): Boolean
    {
        // True only when both storage permissions are held.
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        return EasyPermissions.hasPermissions(getActivity(), *perms)
    }

    private fun hasAudioReadWritePermission(): Boolean
    {
        // True only when all three are held: both storage permissions and the microphone.
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO)
        return EasyPermissions.hasPermissions(getActivity(), *perms)
    }

    private fun requestWriteReadPermission(requestCode: Int)
    {
        // EasyPermissions shows the rationale string when it needs to explain the request. The
        // same storage message is also used for the microphone request below.
        EasyPermissions.requestPermissions(
                getActivity(),
                getString(R.string.msg_permission_please_give_us_storage_permission),
                requestCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun requestRecordAudioWriteReadPermission(requestCode: Int)
    {
        EasyPermissions.requestPermissions(
                getActivity(),
                getString(R.string.msg_permission_please_give_us_storage_permission),
                requestCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)
    }

}
