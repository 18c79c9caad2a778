package com.melvonix.android.vidi.data

import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.webkit.MimeTypeMap
import com.melvonix.android.vidi.data.controller.UploadVideoService
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.controller.VideoUploadController
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.data.model.VidiPlace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    @Test
    fun aRecordedVideoIsUploadedAndPostedAtItsPlace() {
        val context = setUpVidiData()
        assertNull(logIn("ben@example.com", "ben-pass-2"))
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        val clip = File(context.cacheDir, "clip-42.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }

        // Wired as LocationNavigationActivity does it.
        LocalBroadcastManager.getInstance(context).registerReceiver(VideoUploadController.broadcastReceiver, IntentFilter(UploadVideoService.SERVICE_RECEIVER))
        var uploaded: Video? = null
        VideoUploadController.registerListener(object : VideoUploadController.VideoUploadListener {
            override fun onUploadStarted() {}
            override fun onUploadFailed() = throw AssertionError("upload failed")
            override fun onUploadSuccess(video: Video) { uploaded = video }
        })
        VideoUploadController.uploadVideo(context, clip.path, VidiPlace("seed-place-2", "Jalan Alor Food Street", "Kuala Lumpur"), false)
        Robolectric.buildService(UploadVideoService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
        awaitMain { uploaded != null }

        assertEquals("Jalan Alor Food Street", uploaded!!.location?.name)
        assertEquals(uploaded!!.id, VidiAccountController.userProfile!!.videoIds.last())
    }
}
