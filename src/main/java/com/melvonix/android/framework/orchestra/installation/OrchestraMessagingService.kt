/*
 * An abstract Firebase messaging service that turns each incoming message into a notification
 * object through subclass hooks. It appends that object to a file cache keyed by the subclass's
 * cache identifier. It then shows a system notification when the subclass provides a result
 * pending intent. Subclasses supply the parsing, the intent, the cache key and both icon
 * resources, and this class only decides the order and the null handling.
 */
package com.melvonix.android.framework.orchestra.installation

import android.app.PendingIntent
import android.util.Log
import com.melvonix.android.framework.firebase.FirebaseUtils
import com.melvonix.android.framework.firebase.PushNotificationObject
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

@Deprecated("App should implement its own messaging service.")
abstract class OrchestraMessagingService : FirebaseMessagingService() {

    private val TAG = "orchestra.Firebase"

    /**
     * Returning null drops the message, so nothing is cached or displayed.
     */
    abstract fun getNotificationFromRemoteMessage(remoteMessage: RemoteMessage?): PushNotificationObject?

    abstract fun getResultPendingIntentFromPushNotification(notificationObject: PushNotificationObject):
            PendingIntent?

    abstract fun getCacheIdentifier(): String?

    abstract fun getSmallNotificationIconResource(): Int

    abstract fun getLargeNotificationIconResource(): Int

    private val REQUEST_CODE_FCM_PENDING_INTENT = 1

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        Log.d(TAG, "onMessageReceived: $remoteMessage")

        val notificationObject = getNotificationFromRemoteMessage(remoteMessage)

        if (notificationObject != null) {
            // Caching happens before the intent hook is called, so a message is stored even when
            // no notification follows.
            FirebaseUtils.appendPushNotificationToFile(applicationContext, getCacheIdentifier(), notificationObject)
            val resultPendingIntent = getResultPendingIntentFromPushNotification(notificationObject)
            // A null intent leaves the message cached but shows no notification.
            if (resultPendingIntent != null) {
                FirebaseUtils.displayNotification(
                    applicationContext,
                    notificationObject.title,
                    notificationObject.body,
                    null,
                    resultPendingIntent,
                    null,
                    getSmallNotificationIconResource(),
                    getLargeNotificationIconResource()
                )
            }
        }
    }



}
