package com.melvonix.android.framework.orchestra.settings

import com.melvonix.android.framework.TestHttpServer
import com.melvonix.android.framework.awaitMainLooper
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsControllerTest {

    private var up = true
    private val server = TestHttpServer {
        if (up) 200 to """{"settings":[{"name":"max_videos","value":"42"},{"name":"greeting","value":"hi"}]}"""
        else 503 to """{"error":"Settings are down"}"""
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun refreshedSettingsAreKeptWhenALaterRefreshFails() {
        val context = RuntimeEnvironment.getApplication()
        OrchestraRestClient.baseUrl = server.url + "/api/v1"
        val errors = ArrayList<Exception?>()
        val listener = object : SettingsController.OnRefreshSettingsListener {
            override fun onComplete(settings: ArrayList<Setting>, exception: Exception?) { errors.add(exception) }
        }

        SettingsController.refreshSettings(context, listener)
        awaitMainLooper { errors.size == 1 }
        assertEquals("/api/v1/apps/${context.packageName}/settings", server.requests.single().uri)
        assertEquals(42, SettingsController.getIntValueOrDefault("max_videos", 0))

        up = false
        SettingsController.refreshSettings(context, listener)
        awaitMainLooper { errors.size == 2 }
        assertEquals("Settings are down", errors[1]?.message)
        assertEquals("hi", SettingsController.getStringValueOrDefault("greeting", null))
    }
}
