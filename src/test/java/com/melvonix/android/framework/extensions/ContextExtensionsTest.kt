/*
 * Checks dp and pixel conversion at xhdpi, where one dp is two pixels: 64 dp gives 128 px, and 64
 * px gives 32 dp.
 */
package com.melvonix.android.framework.extensions

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class ContextExtensionsTest {

    @Test
    fun convertsBetweenPixelsAndDpAtTheScreenDensity() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(128, context.convertDpToPixels(64))
        assertEquals(32, context.convertPixelsToDp(64))
    }
}
