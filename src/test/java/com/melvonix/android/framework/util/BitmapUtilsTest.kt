/*
 * Checks that BitmapUtils.optimizedFromFile returns null for a file whose bytes are plain text and
 * for a file that does not exist, under both settings of its two boolean flags.
 */
package com.melvonix.android.framework.util

import java.io.File
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapUtilsTest {

    @Test
    fun fileThatIsNoImageGivesNoBitmap() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg").apply { writeText("not an image") }
        assertNull(BitmapUtils.optimizedFromFile(file, 512, true, true))
        assertNull(BitmapUtils.optimizedFromFile(File(file.parent, "missing.jpg"), 512, false, false))
    }
}
