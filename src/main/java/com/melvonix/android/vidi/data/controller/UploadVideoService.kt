/*
 * Uploads a video in the background and reports the outcome by local broadcast. onHandleIntent
 * reads the file path, gallery flag and place from the intent extras, uploads the file to S3, then
 * creates the Video record through VideoDataController. sendUploadBroadcast tells listeners
 * whether both steps succeeded.
 */
package com.melvonix.android.vidi.data.controller

import android.app.Activity
import android.app.IntentService
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.api.VidiRestClientS3
import com.melvonix.android.vidi.data.model.RemoteFile
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.data.model.VidiPlace
import java.io.File

class UploadVideoService(name: String? = "UploadVideoService") : IntentService(name) {
    /**
     * Extra keys, the broadcast action and its result-code key; the gallery flag key is reused in
     * the outgoing broadcast.
     */
    companion object {
        const val SERVICE_ARG_VIDEO_URL = "Service.VideoUrl"
        const val SERVICE_ARG_VIDI_PLACE = "Service.VidiPlace"
        const val SERVICE_ARG_IS_GALLERY_VIDEO = "Service.IsGalleryVideo"
        const val SERVICE_RECEIVER = "com.melvonix.android.vidi.video.upload"
        const val SERVICE_RESULT_CODE = "Service.ResultCode"
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        // Without a video path the intent is ignored and no broadcast is sent.
        val urlString = intent.getStringExtra(SERVICE_ARG_VIDEO_URL) ?: return
        val isGalleryVideo = intent.getBooleanExtra(SERVICE_ARG_IS_GALLERY_VIDEO, false)
        val vidiPlace = intent.getSerializableExtra(SERVICE_ARG_VIDI_PLACE) as VidiPlace

        val file = RemoteFile(File(urlString))

        // The Video wraps the same RemoteFile that is uploaded and carries the place's id and
        // name.
        val video = Video().apply {
            video = file
            googlePlace = Video.GooglePlace(vidiPlace.id, vidiPlace.name)
        }

        // Starts as RESULT_OK and is switched to RESULT_CANCELED by whichever step reports an
        // error.
        var resultCode: Int = Activity.RESULT_OK

        VidiRestClientS3.uploadToS3(this, file, object : VidiRestClient.UploadListener {
            override fun onComplete(urlString: String?, error: VidiError?) {
                //upload failed
                if (error != null) {
                    resultCode = Activity.RESULT_CANCELED
                    sendUploadBroadcast(resultCode, isGalleryVideo)
                    return
                }
                // The record is created only after the upload reports no error; each path through
                // these callbacks sends one broadcast.
                VideoDataController.createVideo(this@UploadVideoService, video, object : VidiRestClient.SimpleRequestListener {
                    override fun onComplete(error: VidiError?) {
                        if (error != null) {
                            resultCode = Activity.RESULT_CANCELED
                        }
                        sendUploadBroadcast(resultCode, isGalleryVideo)
                    }
                })

            }
        })
    }

    internal fun sendUploadBroadcast(resultCode: Int, isGalleryVideo: Boolean) {
        val intent = Intent(SERVICE_RECEIVER)
        intent.putExtra(SERVICE_RESULT_CODE, resultCode)
        intent.putExtra(SERVICE_ARG_IS_GALLERY_VIDEO, isGalleryVideo)
        // Sent through LocalBroadcastManager, so only receivers in this app registered for
        // SERVICE_RECEIVER get the result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
