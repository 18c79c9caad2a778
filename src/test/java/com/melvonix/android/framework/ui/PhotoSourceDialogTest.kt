/*
 * Drives PhotoSourceDialog inside a Robolectric FragmentActivity and records what its listener
 * receives. clickRow shows the dialog and idles the main looper so the AlertDialog and its list
 * exist. It then copies every adapter row except the last into rows and clicks the row chosen from
 * the row count. One test picks the first row and gets the camera back; the other picks the last
 * row and gets null back.
 */
package com.melvonix.android.framework.ui

import android.app.AlertDialog
import android.os.Looper
import android.support.v4.app.FragmentActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoSourceDialogTest {
    /**
     * Every value handed to onSelect, in call order, with null recorded as is so the cancel case
     * can be checked.
     */
    private val chosen = mutableListOf<PhotoSourceDialog.PhotoSourceType?>()
    private val rows = mutableListOf<Any?>()

    private fun clickRow(row: (Int) -> Int) {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = PhotoSourceDialog.newInstance()
        dialog.setOnSelectPhotoSourceListener(object : PhotoSourceDialog.OnSelectPhotoSourceListener {
            override fun onSelect(type: PhotoSourceDialog.PhotoSourceType?) { chosen.add(type) }
        })
        dialog.show(activity.supportFragmentManager, "photo")
        shadowOf(Looper.getMainLooper()).idle()
        // The shown dialog is read as a framework AlertDialog. The first test expects two entries
        // in rows, so the adapter holds three rows and only indices 0 and 1 are copied.
        val alert = dialog.dialog as AlertDialog
        (0 until alert.listView.adapter.count - 1).mapTo(rows) { alert.listView.adapter.getItem(it) }
        // row receives the adapter count, so a test can name the last row as count - 1 without
        // knowing the count.
        shadowOf(alert).clickOnItem(row(alert.listView.adapter.count))
    }

    @Test
    fun handsBackTheChosenSource() {
        clickRow { 0 }
        assertEquals(listOf(PhotoSourceDialog.DefaultPhotoSource.CAMERA, PhotoSourceDialog.DefaultPhotoSource.GALLERY), rows)
        assertEquals(listOf(PhotoSourceDialog.DefaultPhotoSource.CAMERA), chosen)
    }

    @Test
    fun cancelRowHandsBackNoSource() {
        // The last row still calls the listener, exactly once, with a null source.
        clickRow { count -> count - 1 }
        assertEquals(1, chosen.size)
        assertNull(chosen[0])
    }
}
