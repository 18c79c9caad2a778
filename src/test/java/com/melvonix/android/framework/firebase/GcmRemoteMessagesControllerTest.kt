/*
 * Checks that GcmRemoteMessagesController stores received messages with their read flags: after
 * the in-memory list is cleared, onCreateApplication loads them back in the order they arrived.
 */
package com.melvonix.android.framework.firebase

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GcmRemoteMessagesControllerTest {

    @Test
    fun receivedMessagesAreMarkedReadSavedAndLoadedBack() {
        val application = RuntimeEnvironment.getApplication()
        val booked = GcmRemoteMessage("Booked", "Your trip is confirmed")
        GcmRemoteMessagesController.receiveMessage(application, booked)
        GcmRemoteMessagesController.receiveMessage(application, GcmRemoteMessage("Offer", "20% off"))
        GcmRemoteMessagesController.markAsRead(application, booked)

        GcmRemoteMessagesController.allMessages().clear()
        GcmRemoteMessagesController.onCreateApplication(application)

        val loaded = GcmRemoteMessagesController.allMessages()
        assertEquals(listOf("Booked" to true, "Offer" to false), loaded.map { it.title to it.hasRead })
        // Timestamps are compared in whole seconds, so the stored form only needs second
        // precision.
        assertEquals(booked.timestamp.time / 1000, loaded[0].timestamp.time / 1000)
    }
}
