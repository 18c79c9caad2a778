package com.melvonix.android.vidi

import android.app.PendingIntent
import android.content.Intent
import com.melvonix.android.framework.firebase.PushNotificationObject
import com.melvonix.android.framework.orchestra.installation.OrchestraMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * The app's push message service: each message is kept in the framework's inbox and shown as a
 * notification that opens the app.
 */
class VidiMessagingService : OrchestraMessagingService() {

    override fun getNotificationFromRemoteMessage(remoteMessage: RemoteMessage?): PushNotificationObject? =
            remoteMessage?.let { PushNotificationObject(it) }

    override fun getResultPendingIntentFromPushNotification(notificationObject: PushNotificationObject): PendingIntent? =
            PendingIntent.getActivity(this, 0, Intent(this, LaunchActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    /** No identifier: messages go to GcmRemoteMessagesController's inbox. */
    override fun getCacheIdentifier(): String? = null

    override fun getSmallNotificationIconResource(): Int = R.drawable.ic_nav_record

    override fun getLargeNotificationIconResource(): Int = R.drawable.ic_welcome_placeholder
}
