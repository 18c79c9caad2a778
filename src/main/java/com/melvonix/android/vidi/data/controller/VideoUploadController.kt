/*
 * Runs video uploads one at a time through UploadVideoService, holding the service intents in a
 * list whose first entry is the upload in progress. uploadVideo appends an intent and starts the
 * service only when nothing is already queued. The broadcast receiver handles each result: on
 * success it logs analytics, loads the newest profile video, notifies listeners, drops the head
 * and starts the next intent. On failure it notifies listeners but leaves the head in place, so
 * retryUploadVideo can restart it. The queue and listeners live in this singleton and are shared
 * process-wide.
 */
package com.melvonix.android.vidi.data.controller

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.extension.loadVideos
import com.melvonix.android.vidi.data.model.Video
import com.melvonix.android.vidi.data.model.VidiPlace
import com.google.firebase.analytics.FirebaseAnalytics

object VideoUploadController {
    interface VideoUploadListener {
        fun onUploadStarted()
        fun onUploadFailed()
        fun onUploadSuccess(video: Video)
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A result with no context, intent or extras is dropped without notifying anyone.
            context ?: return
            intent ?: return
            val extras = intent.extras ?: return
            if (extras.getInt("Service.ResultCode") == Activity.RESULT_OK) {
                val isGalleryVideo = extras.getBoolean("Service.IsGalleryVideo")
                FirebaseAnalytics.getInstance(context).logVideoUploadEvent(isGalleryVideo)
                // Fetch the newly uploaded video, which is the last one on the user's profile
                VideoDataController.loadVideos(context, arrayListOf(VidiAccountController.userProfile!!.videoIds.last()), listener = object : VidiRestClient.LoadListListener<Video> {
                    override fun onComplete(list: List<Video>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
                        // A load error reports failure and leaves the head queued, so the queue
                        // does not advance.
                        if (error != null) {
                            for (listener in listenerList) {
                                listener.onUploadFailed()
                            }
                            return
                        }

                        for (listener in listenerList) {
                            listener.onUploadSuccess(list.first())
                        }

                        // The guard covers a queue that cancelUploadVideo emptied while the upload
                        // was running.
                        if (queuedUploadItems.isNotEmpty()) {
                            queuedUploadItems.removeAt(0)
                        }
                        processUploadQueue(context)
                    }
                })
            } else {
                // The failed intent stays at the head, so retryUploadVideo resends the same
                // upload.
                for (listener in listenerList) {
                    listener.onUploadFailed()
                }
            }
        }
    }
    var listenerList = arrayListOf<VideoUploadListener>()
    /**
     * Index 0 is the upload currently sent to the service, and later entries wait behind it.
     */
    var queuedUploadItems = arrayListOf<Intent>()

    fun uploadVideo(context: Context, videoUrl: String, vidiPlace: VidiPlace, isGalleryVideo: Boolean) {
        val intent = Intent(context, UploadVideoService::class.java).apply {
            putExtra("Service.IsGalleryVideo", isGalleryVideo)
            putExtra("Service.VidiPlace", vidiPlace)
            putExtra("Service.VideoUrl", videoUrl)
        }
        queuedUploadItems.add(intent)
        // A size of 1 means the list was empty before this add. For example, two quick calls start
        // the service once, and the second intent waits until the receiver removes the first.
        if (queuedUploadItems.size == 1) {
            processUploadQueue(context)
        }
    }

    private fun processUploadQueue(context: Context) {
        if (queuedUploadItems.isEmpty()) {
            return
        }
        // The head is started but not removed; only a successful result removes it.
        context.startService(queuedUploadItems.first())
        for (listener in listenerList) {
            listener.onUploadStarted()
        }
    }

    fun retryUploadVideo(context: Context) {
        val intent = queuedUploadItems.firstOrNull() ?: return
        // Unlike processUploadQueue, this does not call onUploadStarted on the listeners.
        context.startService(intent)
    }

    fun cancelUploadVideo() {
        // Only the pending list is cleared; no call here stops a service that is already running.
        queuedUploadItems.clear()
    }

    fun registerListener(listener: VideoUploadListener) {
        listenerList.add(listener)
    }

    fun unregisterListeners() {
        // Removes every registered listener at once, not a single one.
        listenerList.clear()
    }
}
