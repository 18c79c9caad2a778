/*
 * Checks optNullableString: text comes back unchanged even when it contains the letters null. A
 * JSON null, a blank string and an absent key all give null.
 */
package com.melvonix.android.framework.extensions

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilityExtensionsTest {

    @Test
    fun readsTextContainingNullAndDropsOnlyAbsentValues() {
        val json = JSONObject("""{"note": "Visa annulled on arrival", "missing": null, "blank": " "}""")
        assertEquals("Visa annulled on arrival", json.optNullableString("note"))
        assertNull(json.optNullableString("missing"))
        assertNull(json.optNullableString("blank"))
        assertNull(json.optNullableString("absent"))
    }
}
