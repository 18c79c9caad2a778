/*
 * Stores the auth session as a string in app-private SharedPreferences named after the package,
 * under the key "session". getCachedSession and cacheSession convert between that string and the
 * session bytes. deleteSession asks the server to delete the session, then removes the local copy.
 * The provider never creates sessions itself.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context
import com.melvonix.android.framework.authenticate.AuthError
import com.melvonix.android.framework.authenticate.AuthFramework
import com.melvonix.android.framework.authenticate.AuthSession
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.framework.authenticate.SessionProvider
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient

object VidiSessionProvider : SessionProvider {

    override fun isAutomaticSessionEnabled(): Boolean {
        return false
    }

    override fun createSession(listener: SessionProvider.CompletionListener) {
        // Completes with neither a session nor an error.
        listener.onComplete(null, null)
    }

    override fun getCachedSession(): AuthSession? {
        val session = AuthFramework.shared().context.getSharedPreferences(AuthFramework.shared().context.packageName, Context.MODE_PRIVATE).getString("session", null)
        // `!= false` is true both for a missing value (null) and for an empty string, so either
        // case returns no session.
        return if (session?.isEmpty() != false) {
            null
        } else {
            // Kotlin's toByteArray and String(bytes) in cacheSession both use UTF-8, so the two
            // conversions match.
            AuthSession(session.toByteArray())
        }
    }

    override fun cacheSession(session: AuthSession) {
        val preferences = AuthFramework.shared().context.getSharedPreferences(AuthFramework.shared().context.packageName, Context.MODE_PRIVATE)
        preferences.edit().putString("session", String(session.bytes)).apply()
    }

    override fun deleteSession(listener: SessionProvider.CompletionListener) {
        VidiRestClient.shared(AuthFramework.shared().context).deleteSession(AuthUser.current().session, object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                val preferences = AuthFramework.shared().context.getSharedPreferences(AuthFramework.shared().context.packageName, Context.MODE_PRIVATE)
                // The local copy is removed whether or not the server call failed, and any server
                // error is passed on as an AuthError.
                preferences.edit().remove("session").apply()
                listener.onComplete(null, if (error != null) AuthError(error.message) else null)
            }
        })
    }
}
