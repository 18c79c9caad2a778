/*
 * Replays a push message and then a token refresh the way the system hands Firebase intents to an
 * app, and checks the notification shown, the message kept in the inbox, and the installation
 * record on the backend. deliver finds the service that the manifest registers for each intent's
 * action, builds it with Robolectric and starts it. The token upload runs asynchronously. The test
 * therefore reads the installation uuid from shared preferences and polls the backend until that
 * installation exists before it compares the stored device token.
 */
package com.melvonix.android.vidi

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import com.melvonix.android.framework.firebase.GcmRemoteMessagesController
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import com.melvonix.android.vidi.data.awaitMain
import com.melvonix.android.vidi.data.setUpVidiData
import com.google.firebase.iid.FirebaseInstanceId
import java.io.FileNotFoundException
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/** Push messages shown and kept; the push token sent for the installation. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PushMessagesTest {

    @Test
    fun aPushMessageIsShownAndKeptInTheInbox_andANewTokenIsSentForTheInstallation() {
        // The returned application is used below for the notification service and for shared
        // preferences.
        val app = setUpVidiData()
        // The installation URL polled below is built from this base URL, so the upload and the
        // check hit the same server.
        OrchestraRestClient.baseUrl = "https://settings.backend.example/api/v1"   // as shipped; another test may move it
        val message = Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Bali is calling")
                .putExtra("gcm.notification.body", "20% off the sunrise tour")
        // deliver sends this to whichever service the manifest registers for the messaging action,
        // using start id 1.
        deliver(message, 1)

        // single() fails if the message posted no notification or more than one, so a duplicate
        // post also fails.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Bali is calling", shown.extras.getString(Notification.EXTRA_TITLE))
        // last() checks only the newest inbox entry, so earlier entries do not affect the result.
        assertEquals("20% off the sunrise tour", GcmRemoteMessagesController.allMessages().last().body)

        deliver(Intent("com.google.firebase.INSTANCE_ID_EVENT"), 2)
        // The installation is stored as a JSON string, and !! fails the test if nothing has been
        // saved under that key.
        val uuid = JSONObject(app.getSharedPreferences("Harbour.Installation", Context.MODE_PRIVATE).getString("installation", null)!!).getString("uuid")
        var kept: JSONObject? = null
        // A 404 from URL.readText arrives as FileNotFoundException and counts as not there yet, so
        // polling continues until the backend answers with the installation.
        awaitMain {
            kept = try {
                JSONObject(URL("${OrchestraRestClient.baseUrl}/installations/$uuid").readText()).getJSONObject("installation")
            } catch (e: FileNotFoundException) {
                null
            }
            kept != null
        }
        // The device token kept for this uuid must equal the current Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().token, kept!!.getString("device_token"))
    }

    /** As the system hands Firebase's [intent] on: to the service that the package's manifest registers for its action. */
    private fun deliver(intent: Intent, startId: Int) {
        val app = RuntimeEnvironment.getApplication()
        // Limiting the copied intent to this package keeps the lookup to the app's own services,
        // and single() requires exactly one match for the action.
        val service = app.packageManager.queryIntentServices(Intent(intent).setPackage(app.packageName), 0).single().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(service.name) as Class<Service>
        // setClassName makes the intent explicit for the resolved service, and create then
        // startCommand(0, startId) replay onCreate and onStartCommand with no flags.
        Robolectric.buildService(type, intent.setClassName(service.packageName, service.name)).create().startCommand(0, startId)
    }
}
