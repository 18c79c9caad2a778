/*
 * Checks PermissionsUtils against a Robolectric Activity. isPermissionGranted follows what the
 * shadow application has granted, and isRequestGranted turns a permission result into a
 * PermissionStatus. A granted result gives ALLOW only when the request code belongs to the
 * permission being asked about. A denied result gives DENY while the system would still show a
 * rationale, and NEVER_ASK_AGAIN when it would not.
 */
package com.melvonix.android.framework.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED

import com.melvonix.android.framework.util.PermissionsUtils.Permission
import com.melvonix.android.framework.util.PermissionsUtils.PermissionStatus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsUtilsTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own activity and
     * starts with nothing granted.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val camera = arrayOf(Manifest.permission.CAMERA)

    /**
     * The permissions array always names only the camera, and requestCode defaults to the asked
     * permission's own code. A mismatch therefore has to be passed explicitly, as the gallery
     * check does.
     */
    private fun status(grant: Int, permission: Permission = Permission.CAMERA, requestCode: Int = permission.requestCode) =
            PermissionsUtils.isRequestGranted(requestCode, camera, intArrayOf(grant), activity, permission)

    @Test
    fun grantedRequestIsAllowedAndOnlyForItsOwnRequestCode() {
        assertFalse(PermissionsUtils.isPermissionGranted(activity, Permission.CAMERA))
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(PermissionsUtils.isPermissionGranted(activity, Permission.CAMERA))

        assertEquals(PermissionStatus.ALLOW, status(PERMISSION_GRANTED))
        // The gallery check of the same result must not fire for the camera's request code.
        assertEquals(PermissionStatus.NOT_REQUESTED, status(PERMISSION_GRANTED, Permission.READ_EXTERNAL_STORAGE, Permission.CAMERA.requestCode))
    }

    @Test
    fun deniedRequestIsDenyWhileTheSystemMayStillAsk() {
        // The shadow package manager decides what shouldShowRequestPermissionRationale reports for
        // the camera, which is the only input that separates DENY from NEVER_ASK_AGAIN here.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        assertEquals(PermissionStatus.DENY, status(PERMISSION_DENIED))
    }

    @Test
    fun deniedRequestWithoutRationaleIsNeverAskAgain() {
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        assertEquals(PermissionStatus.NEVER_ASK_AGAIN, status(PERMISSION_DENIED))
    }
}
