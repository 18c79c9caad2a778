/*
 * Robolectric tests of AuthFramework and AuthUser backed by an in-memory SessionProvider. Calling
 * start again rebuilds the framework over the same provider, like an app restart: only what
 * savedSession or the shared HarbourIdentitiesController holds survives it. The first test follows
 * a session and a profile through a restart and then a logout. The second logs in through an
 * IdentityDelegate built as a dynamic proxy.
 */
package com.melvonix.android.framework.authenticate

import com.melvonix.android.framework.authenticate.identity.IdentityDelegate
import com.melvonix.android.framework.authenticate.identity.IdentityType
import com.melvonix.android.framework.harbour.identity.HarbourIdentitiesController
import com.melvonix.android.framework.harbour.identity.HarbourIdentity
import java.lang.reflect.Proxy
import com.melvonix.android.framework.harbour.identity.HarbourProfile
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthFrameworkTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The only storage for the session: cacheSession keeps its bytes here, getCachedSession
     * rebuilds a session from them, and deleteSession clears them.
     */
    private var savedSession: ByteArray? = null
    private val sessions = object : SessionProvider {
        override fun isAutomaticSessionEnabled() = false
        // Automatic sessions are off, and createSession completes at once with neither a session
        // nor an error.
        override fun createSession(listener: SessionProvider.CompletionListener) = listener.onComplete(null, null)
        override fun deleteSession(listener: SessionProvider.CompletionListener) {
            savedSession = null
            listener.onComplete(null, null)
        }
        override fun cacheSession(session: AuthSession) { savedSession = session.bytes }
        override fun getCachedSession() = savedSession?.let { AuthSession(it) }
    }

    private fun start() = AuthFramework.initializeFramework(context).enableSessions(sessions)
        .enableProfile(HarbourIdentitiesController.shared(context))

    @Test
    fun sessionAndProfileAreRestoredAtStartUntilLogout() {
        start()
        AuthUser.becomeUser(AuthSession("u-1", "token-1"))
        val uuid = UUID.randomUUID()
        AuthUser.current().associateWith(HarbourProfile(uuid).apply { updateWithJson(JSONObject().put("email", "a@b.co")) })

        // After this restart, the cached token and the profile's uuid and email detail must both
        // come back.
        start()
        assertEquals("token-1", AuthUser.current().session.token)
        val profile = AuthUser.current().profile as HarbourProfile
        assertEquals(uuid to "a@b.co", profile.uuid to profile.getDetail("email"))

        // Logout goes through deleteSession, so after the next start neither a session nor a
        // cached profile remains.
        AuthUser.current().logout(null)
        start()
        assertNull(AuthUser.current().session)
        assertNull(HarbourIdentitiesController.shared(context).cachedProfile)
    }

    @Test
    fun loginWithIdentityGivesALoggedOutUserItsSession() {
        start()
        AuthUser.current().logout(null)
        val identity = HarbourIdentity(IdentityType.USERPASS, "a@b.co", "secret")
        var saved = listOf<HarbourIdentity>()
        // A delegate that answers the login with a session and saves the identity.
        AuthFramework.shared().handleIdentitiesWith(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IdentityDelegate::class.java)) { _, method, args ->
            when (method.name) {
                "isIdentityTypeSupported" -> true
                "getSavedIdentities" -> saved
                "loginWithIdentity" -> {
                    // saved is updated before the listener runs, so from then on
                    // getSavedIdentities returns the identity. args[1] is the login listener, and
                    // any method not matched above answers null.
                    saved = listOf(identity)
                    (args[1] as IdentityDelegate.LoginListener).onComplete(AuthSession("u-2", "token-2"), null)
                }
                else -> null
            }
        } as IdentityDelegate<*>)

        // The delegate completes the login synchronously inside loginWithIdentity, so the session
        // and identities can be checked right after the call without waiting.
        val user = AuthUser.current()
        user.loginWithIdentity(identity, null)
        assertEquals("token-2", user.session?.token)
        assertSame(identity, user.identities.single())
    }
}
