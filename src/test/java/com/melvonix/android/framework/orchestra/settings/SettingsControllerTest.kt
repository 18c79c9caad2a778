/*
 * Checks that SettingsController keeps the settings from its last successful refresh when a later
 * refresh fails. The test starts the local BackendServer from a reset state, points
 * OrchestraRestClient.baseUrl at the shipped address, and waits on the main looper for each
 * listener call. tearDown restores baseUrl because the value outlives the test.
 */
package com.melvonix.android.framework.orchestra.settings

import backend.BackendServer
import com.melvonix.android.framework.awaitMainLooper
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

/** The remote settings, from the replacement backend at the address the client ships with. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SettingsControllerTest {

    private val shipped = "https://settings.backend.example/api/v1"

    @After
    fun tearDown() {
        OrchestraRestClient.baseUrl = shipped
    }

    @Test
    fun refreshedSettingsAreKeptWhenALaterRefreshFails() {
        BackendServer.start().reset()
        val context = RuntimeEnvironment.getApplication()
        OrchestraRestClient.baseUrl = shipped
        val errors = ArrayList<Exception?>()
        val listener = object : SettingsController.OnRefreshSettingsListener {
            override fun onComplete(settings: ArrayList<Setting>, exception: Exception?) { errors.add(exception) }
        }

        SettingsController.refreshSettings(context, listener)
        // The listener adds one entry per refresh; a null entry means that refresh succeeded, here
        // loading feed_page_size as 48.
        awaitMainLooper { errors.size == 1 }
        assertNull(errors[0])
        assertEquals(48, SettingsController.getIntValueOrDefault("feed_page_size", 0))

        OrchestraRestClient.baseUrl = "$shipped/moved"   // an address the backend does not serve
        SettingsController.refreshSettings(context, listener)
        awaitMainLooper { errors.size == 2 }
        // The failed refresh reports File not found, yet support_email from the first refresh is
        // still returned.
        assertEquals("File not found", errors[1]?.message)
        assertEquals("support@backend.example", SettingsController.getStringValueOrDefault("support_email", null))
    }
}
