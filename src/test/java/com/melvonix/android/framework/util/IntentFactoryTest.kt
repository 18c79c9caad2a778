/*
 * Checks that newNavigationIntent puts the whole address, or the coordinates followed by a name in
 * parentheses, after q= in the intent data's scheme-specific part. Characters such as # and & stay
 * in place there rather than splitting off a fragment or another parameter.
 */
package com.melvonix.android.framework.util

import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntentFactoryTest {

    @Test
    fun navigationQueryKeepsTheWholeAddressAndName() {
        assertEquals("0,0?q=Unit #4, 12 Jalan Ampang & Co, Kuala Lumpur",
            IntentFactory.newNavigationIntent("Unit #4, 12 Jalan Ampang & Co, Kuala Lumpur").data!!.schemeSpecificPart)
        assertEquals("0,0?q=3.1,101.6(Tom & Jerry #2)",
            IntentFactory.newNavigationIntent(LatLng(3.1, 101.6), "Tom & Jerry #2").data!!.schemeSpecificPart)
    }
}
