/*
 * Whenever the Firebase instance-ID token is refreshed, this service logs the current token. If
 * the token is non-null, it registers it as the remote-notifications device token of the current
 * Installation.
 */
package com.melvonix.android.framework.orchestra.installation

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

@Deprecated("Use HarbourInstanceIdService from com.melvonix.android.framework.harbour package instead.")
open class OrchestraInstanceIdService :
    FirebaseInstanceIdService() {

    private val TAG = "orchestra.Firebase"

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        Log.d(TAG, "onTokenRefresh(): ${FirebaseInstanceId.getInstance().token}")
        // The token is read again here rather than reused from the log line. A null token leads to
        // no association at all.
        FirebaseInstanceId.getInstance().token?.apply {
            Installation.current(applicationContext).associateWithRemoteNotificationsDeviceToken(applicationContext, this)
        }
    }

}
