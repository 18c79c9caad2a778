/*
 * Logs an "upload_video" analytics event whose "source" is "gallery" or "camera", depending on the
 * flag.
 */
@file:JvmName("VideoUploadControllerKt")

package com.melvonix.android.vidi.data.controller

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

internal fun FirebaseAnalytics.logVideoUploadEvent(isGalleryVideo: Boolean) {
    logEvent("upload_video", Bundle().apply {
        putString("source", if (isGalleryVideo) "gallery" else "camera")
    })
}
