package com.melvonix.android.framework.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import java.io.File
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException

object FirebaseUtils {

    private const val DEFAULT_CHANNEL_ID = "default"

    /**
     * Appends the notification to the cache file of the identifier (a JSON array in the same form
     * as GcmRemoteMessagesController's file, which keeps it when there is no identifier).
     */
    fun appendPushNotificationToFile(context: Context, cacheIdentifier: String?, notification: PushNotificationObject) {
        // Without an identifier the message joins the app's inbox, GcmRemoteMessagesController's file.
        if (cacheIdentifier == null) return GcmRemoteMessagesController.receiveMessage(context, notification)
        val file = File(context.filesDir, "push_notifications${cacheIdentifier?.let { "_$it" } ?: ""}.json")
        val notifications = try {
            JSONArray(file.readText())
        } catch (e: IOException) {
            JSONArray()
        } catch (e: JSONException) {
            JSONArray()
        }
        file.writeText(notifications.put(notification.toJson()).toString())
    }

    /**
     * Posts a system notification; a null channel id uses the default channel, created on demand.
     */
    fun displayNotification(
        context: Context,
        title: String?,
        body: String?,
        channelId: String?,
        contentIntent: PendingIntent,
        deleteIntent: PendingIntent?,
        smallIconResource: Int,
        largeIconResource: Int
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = channelId ?: DEFAULT_CHANNEL_ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channel) == null) {
            val name = context.applicationInfo.loadLabel(context.packageManager)
            manager.createNotificationChannel(NotificationChannel(channel, name, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(smallIconResource)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIconResource))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(contentIntent)
            .setDeleteIntent(deleteIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
