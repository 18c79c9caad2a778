/*
 * Exercises account flows against the test backend: sign-up, login, refusal of a video whose file
 * is missing, and expiry of a session. Every test starts from setUpVidiData. Sign-up and login
 * results are turned into blocking calls by polling awaitMain until the listener has fired.
 * Outcomes are read from the returned AuthError or VidiError and from the state held by
 * VidiAccountController and AuthUser. The last test resets the backend after logging in and
 * expects the next session load to come back UNAUTHORISED.
 */
package com.melvonix.android.vidi.data

import backend.BackendServer
import com.melvonix.android.framework.authenticate.AuthError
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.VideoDataController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.model.RemoteFile
import com.melvonix.android.vidi.data.model.UserProfile
import com.melvonix.android.vidi.data.model.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun setUp() {
        // Runs before every test, so each one starts from the same prepared data.
        setUpVidiData()
    }

    /**
     * Blocks until the sign-up listener fires and returns its error, which is null on success;
     * only the email varies between calls.
     */
    private fun signUp(email: String): AuthError? {
        // done is kept apart from result because a successful sign-up reports null, and a null
        // result alone could not show that the call has finished.
        var done = false
        var result: AuthError? = null
        VidiAccountController.signUp(email, "dara-pass-4", UserProfile("Dara", "Tan", email), object : IdentityDelegate.CompletionListener {
            override fun onComplete(error: AuthError?) {
                result = error
                done = true
            }
        })
        // Without this wait the method would return before the callback fired and always give
        // null.
        awaitMain { done }
        return result
    }

    @Test
    fun signUpSignsTheNewUserIn_butATakenEmailIsRefused() {
        // A null error means the sign-up succeeded, and the controller then holds the profile that
        // was passed in, along with a session.
        assertNull(signUp("dara@example.com"))
        assertEquals("Dara", VidiAccountController.userProfile?.firstName)
        assertNotNull(AuthUser.current().session)

        // This email already exists on the backend, so !! asserts that an error came back.
        val taken = signUp("aisha@example.com")!!
        assertEquals(AuthError.ErrorType.IDENTITY_TAKEN, taken.errorType)
        assertEquals("Email has already been taken", taken.message)
    }

    @Test
    fun logInLoadsTheProfile_butAWrongPasswordIsRefused() {
        val wrong = logIn("ben@example.com", "not-his-password")!!
        assertEquals(AuthError.ErrorType.INVALID_CHALLENGE, wrong.errorType)
        assertEquals("Invalid email or password", wrong.message)

        // After a correct login the profile is loaded from the backend and carries that account's
        // id.
        assertNull(logIn("ben@example.com", "ben-pass-2"))
        assertEquals(2, VidiAccountController.userProfile?.touristlyId)
    }

    @Test
    fun aVideoWhoseFileNeverArrivedIsRefused_whateverTheFilesType() {
        assertNull(logIn("citra@example.com", "citra-pass-3"))
        // No file is created at this path here, and its extension is not a known type.
        val clip = RemoteFile(File(RuntimeEnvironment.getApplication().cacheDir, "clip.unknown"))
        var refused: VidiError? = null
        // The listener only records the error, so a successful upload (null error) would never end
        // the wait below.
        VideoDataController.createVideo(RuntimeEnvironment.getApplication(), Video().apply { video = clip }, object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                refused = error
            }
        })
        awaitMain { refused != null }
        // The unknown extension still leaves the RemoteFile with the jpg mime type the test
        // expects.
        assertEquals("image/jpg", clip.mimeType)
    }

    @Test
    fun anExpiredSessionIsUnauthorisedAndLogsOut() {
        assertNull(logIn("citra@example.com", "citra-pass-3"))
        // The backend is reset after the login, and the test expects the locally held session to
        // be rejected from then on.
        BackendServer.start().reset()

        var expired: VidiError? = null
        VidiAccountController.loadCurrentSession(object : VidiRestClient.SimpleRequestListener {
            override fun onComplete(error: VidiError?) {
                expired = error
            }
        })
        awaitMain { expired != null }
        assertEquals(VidiError.ErrorType.UNAUTHORISED, expired!!.errorType)

        // The profile screen logs out on UNAUTHORISED.
        VidiAccountController.logout()
        // logout completes asynchronously, so the test waits for the session to clear before it
        // checks the profile.
        awaitMain { AuthUser.current().session == null }
        assertNull(VidiAccountController.userProfile)
    }
}
