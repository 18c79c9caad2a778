package com.melvonix.android.framework.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

/**
 * Runtime permissions: each Permission has its own request code, so a result can be matched to
 * the permission it was requested for.
 */
object PermissionsUtils {

    enum class Permission(val requestCode: Int, vararg val manifestPermissions: String) {
        CAMERA(1001, Manifest.permission.CAMERA),
        READ_EXTERNAL_STORAGE(1002, Manifest.permission.READ_EXTERNAL_STORAGE),
        LOCATION(1003, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * NOT_REQUESTED: the result belongs to another request code.
     */
    enum class PermissionStatus {
        ALLOW, DENY, NEVER_ASK_AGAIN, NOT_REQUESTED
    }

    fun isPermissionGranted(context: Context?, permission: Permission): Boolean {
        context ?: return false
        return permission.manifestPermissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun isPermissionGranted(fragment: Fragment, permission: Permission) = isPermissionGranted(fragment.context, permission)

    /**
     * The result arrives in the fragment's onRequestPermissionsResult.
     */
    fun requestPermission(fragment: Fragment, permission: Permission) {
        fragment.requestPermissions(permission.manifestPermissions, permission.requestCode)
    }

    fun requestPermission(activity: Activity, permission: Permission) {
        ActivityCompat.requestPermissions(activity, permission.manifestPermissions, permission.requestCode)
    }

    fun isRequestGranted(requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
                         fragment: Fragment, permission: Permission): PermissionStatus {
        return requestStatus(requestCode, permissions, grantResults, permission) { fragment.shouldShowRequestPermissionRationale(it) }
    }

    fun isRequestGranted(requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
                         activity: Activity, permission: Permission): PermissionStatus {
        return requestStatus(requestCode, permissions, grantResults, permission) { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
    }

    /**
     * ALLOW needs every permission granted; an empty result (the request was interrupted) is a
     * denial. A denial the system will no longer ask about (no rationale to show) is
     * NEVER_ASK_AGAIN.
     */
    private fun requestStatus(requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
                              permission: Permission, showRationale: (String) -> Boolean): PermissionStatus {
        if (requestCode != permission.requestCode) return PermissionStatus.NOT_REQUESTED
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) return PermissionStatus.ALLOW

        val denied = permissions.filterIndexed { index, _ -> grantResults.getOrNull(index) == PackageManager.PERMISSION_DENIED }
        return if (denied.isNotEmpty() && denied.none(showRationale)) PermissionStatus.NEVER_ASK_AGAIN else PermissionStatus.DENY
    }
}
