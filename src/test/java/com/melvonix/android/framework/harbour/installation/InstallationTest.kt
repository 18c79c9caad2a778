/*
 * Checks that each value put into Installation is read back with its type by a separately built
 * Installation on the same context: int, string, boolean, JSONArray and JSONObject.
 */
package com.melvonix.android.framework.harbour.installation

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InstallationTest {

    @Test
    fun valuesKeepTheirTypesInANewInstance() {
        val context = RuntimeEnvironment.getApplication()
        Installation.current(context).apply {
            put(context, "coachMarkCount", 3)
            put(context, "selectedLocationName", "Kuala Lumpur")
            put(context, "showDebugInfo", true)
            put(context, "favouriteVideoIds", JSONArray().put(7))
            put(context, "selectedLocation", JSONObject().put("latitude", 3.139))
            put(context, "removed", "x")
            // Putting null removes the earlier value, so get answers null for that key afterwards.
            put(context, "removed", null)
        }

        // A separately constructed instance, so each value has to come from what put stored.
        val reloaded = Installation(context)
        assertEquals(3, reloaded.get("coachMarkCount"))
        assertEquals("Kuala Lumpur", reloaded.get("selectedLocationName"))
        assertEquals(true, reloaded.get("showDebugInfo"))
        assertEquals(7, (reloaded.get("favouriteVideoIds") as JSONArray).get(0))
        assertEquals(3.139, (reloaded.get("selectedLocation") as JSONObject).getDouble("latitude"), 0.0)
        assertNull(reloaded.get("removed"))
    }
}
