package com.melvonix.android.framework.firebase

/**
 * A push payload (title, body, data) is the same thing as a GcmRemoteMessage.
 */
typealias PushNotificationObject = GcmRemoteMessage
