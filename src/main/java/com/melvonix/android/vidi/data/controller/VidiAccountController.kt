/*
 * Acts as the username/password identity delegate for the auth framework and keeps a cached view
 * of the signed-in user's profile. The public methods (login, sign-up, logout, session loading,
 * password reset) work through AuthUser.current() or VidiRestClient. The delegate overrides send
 * requests through VidiRestClient and turn any JsonRequestError into an AuthError for their
 * listeners. After each call that can change the user, the current HarbourProfile is run through
 * UserProfileDataController and stored in userProfile, which logout and resetController clear.
 * Saved identities are kept as a JSON array in the app's private shared preferences.
 */
package com.melvonix.android.vidi.data.controller

import android.content.Context

import com.melvonix.android.data.R
import com.melvonix.android.framework.authenticate.AuthError
import com.melvonix.android.framework.authenticate.AuthFramework
import com.melvonix.android.framework.authenticate.AuthSession
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate
import com.melvonix.android.framework.authenticate.identity.IdentityType
import com.melvonix.android.framework.harbour.HarbourRestClient
import com.melvonix.android.framework.harbour.identity.HarbourIdentity
import com.melvonix.android.framework.harbour.identity.HarbourProfile
import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.framework.harbour.installation.Subscription
import com.melvonix.android.framework.volley.JsonRequestError
import com.melvonix.android.vidi.data.api.VidiAuthError
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.model.UserProfile

import org.json.JSONArray
import org.json.JSONObject

object VidiAccountController : IdentityDelegate<HarbourIdentity> {

    /**
     * Converted profile of the current user. It is null when the user has no HarbourProfile or
     * after a reset, and changeChallengeForIdentity refuses to run while it is null.
     */
    var userProfile: UserProfile? = null

    /**
     * Runs on first access of the object, so the cache reflects whichever user is current at that
     * moment.
     */
    init {
        val user = AuthUser.current()
        val profile = user.profile
        if (profile is HarbourProfile)
            userProfile = convertHarbourProfile(profile)
    }

    /**
     * The profile JSON is wrapped in a one-element array because processResponse takes an array;
     * the stored result is then looked up by uuid. The !! throws a NullPointerException if
     * processResponse stored nothing under that uuid.
     */
    internal fun convertHarbourProfile(profile: HarbourProfile): UserProfile {
        val array = JSONArray()
        array.put(profile.toJson())
        UserProfileDataController.processResponse(array)
        return UserProfileDataController.getUserProfileByUuid(profile.uuid)!!
    }

    fun loginWithEmail(email: String, password: String, listener: IdentityDelegate.LoginListener) {
        val identity = HarbourIdentity(IdentityType.USERPASS, email, password)
        // The cache is refreshed before the caller's listener runs. It is refreshed even when
        // error is non-null, as long as the user holds a HarbourProfile.
        AuthUser.current().loginWithIdentity(identity, object : IdentityDelegate.LoginListener {
            override fun onComplete(session: AuthSession?, error: AuthError?) {
                val user = AuthUser.current()
                val profile= user.profile
                if (profile is HarbourProfile)
                    userProfile = convertHarbourProfile(profile)
                listener.onComplete(session, error)
            }

        })
    }

    fun logout() {
        // The cache is cleared before the logout request is sent and the completion result is
        // ignored, so userProfile stays null even if logout fails.
        resetController()
        AuthUser.current().logout(object : IdentityDelegate.CompletionListener {
            override fun onComplete(e: AuthError?) {

            }

        })
    }

    fun signUp(email: String, password: String, profile: UserProfile, listener: IdentityDelegate.CompletionListener) {
        // The profile is attached to the user before the identity is added. The failure branch
        // below detaches it again with null, so a failed sign-up does not leave the unsaved
        // profile on the user.
        AuthUser.current().associateWith(profile)
        val identity = HarbourIdentity(IdentityType.USERPASS, email, password)
        AuthUser.current().addIdentity(identity, true, object : IdentityDelegate.CompletionListener {
            override fun onComplete(exception: AuthError?) {
                if (exception != null){
                    AuthUser.current().associateWith(null)
                    listener.onComplete(exception)
                    return
                }
                val user = AuthUser.current()
                val profile= user.profile
                if (profile is HarbourProfile)
                    userProfile = convertHarbourProfile(profile)
                listener.onComplete(exception)
            }

        })
    }

    /**
     * Same as loadCurrentSession, except that it loads the session for the token passed in rather
     * than the current session's token.
     */
    fun loadNewSession(sessionToken: String, listener: VidiRestClient.SimpleRequestListener) {
        VidiRestClient.shared(AuthFramework.shared().context).loadCurrentSession(sessionToken, object: VidiRestClient.SimpleRequestListener{
            override fun onComplete(error: VidiError?) {
                val user = AuthUser.current()
                val profile = user.profile
                if (profile is HarbourProfile)
                    userProfile = convertHarbourProfile(profile)

                listener.onComplete(error)
            }
        })
    }

    fun loadCurrentSession(listener: VidiRestClient.SimpleRequestListener) {
        // The cache is refreshed whether or not the request returned an error.
        VidiRestClient.shared(AuthFramework.shared().context).loadCurrentSession(AuthUser.current().session.token, object: VidiRestClient.SimpleRequestListener{
            override fun onComplete(error: VidiError?) {
                val user = AuthUser.current()
                val profile = user.profile
                if (profile is HarbourProfile)
                    userProfile = convertHarbourProfile(profile)
                listener.onComplete(error)
            }
        })
    }

    fun resetPassword(email: String, listener: IdentityDelegate.CompletionListener) {
        AuthUser.current().resetChallenge(email, IdentityType.USERPASS, listener)
    }

    fun updateNotificationSubscriptions(context: Context) {
        for (sub in ArrayList<Subscription>())
            Installation.current(context).subscribeTo(context, sub)
    }

    fun resetController() {
        userProfile = null
    }

    // Internal methods
    internal fun getAuthError(jsonRequestError: JsonRequestError?): AuthError? {
        // Returns null when there is no request error, so listeners see a null error on success.
        jsonRequestError ?: return null
        val error = VidiError(AuthFramework.shared().context, jsonRequestError)
        return VidiAuthError(error)
    }

    // Identity delegate methods
    override fun isIdentityTypeSupported(type: IdentityType): Boolean {
        // USERPASS is the only identity type this delegate accepts; every other type returns
        // false.
        return type == IdentityType.USERPASS
    }

    override fun activateIdentity(identity: HarbourIdentity, activationCode: String, user: AuthUser<*>, listener: IdentityDelegate.CompletionListener) {}

    override fun addIdentity(identity: HarbourIdentity, user: AuthUser<*>, login: Boolean, listener: IdentityDelegate.CompletionListener) {
        // The returned AuthSession is discarded; only the mapped error reaches the listener.
        VidiRestClient.shared(AuthFramework.shared().context).signUpWithIdentity(identity, user, object: HarbourRestClient.ObjectRequestListener<AuthSession>{
            override fun onComplete(result: AuthSession?, error: JsonRequestError?) {
                listener.onComplete(getAuthError(error))
            }
        })
    }

    override fun updateIdentity(identity: HarbourIdentity, user: AuthUser<*>, listener: IdentityDelegate.CompletionListener) {}

    override fun changeChallengeForIdentity(identity: HarbourIdentity, fromChallenge: String, toChallenge: String, invalidateSessions: Boolean, listener: IdentityDelegate.CompletionListener) {
        // Without a cached profile the server call has no account to target, so the listener gets
        // an invalid-session error and the method returns early.
        userProfile ?: run {
            listener.onComplete(AuthError(AuthFramework.shared().context.getString(R.string.account_countroller_error_invalid_session)))
            return
        }
        // userProfile is a mutable property, so Kotlin cannot smart-cast it after the null check,
        // and it is cast explicitly. Only toChallenge is sent; fromChallenge and
        // invalidateSessions are not passed on.
        VidiRestClient.shared(AuthFramework.shared().context).changePassword(userProfile as UserProfile, toChallenge, object: VidiRestClient.SimpleRequestListener{
            override fun onComplete(error: VidiError?) {
                listener.onComplete(getAuthError(error))
            }

        })
    }

    override fun loginWithIdentity(identity: HarbourIdentity, listener: IdentityDelegate.LoginListener) {
        VidiRestClient.shared(AuthFramework.shared().context).loginWithIdentity(identity, object: HarbourRestClient.ObjectRequestListener<AuthSession>{
            override fun onComplete(result: AuthSession?, error: JsonRequestError?) {
                // The session and the mapped error are passed through together, so
                // loginWithEmail's wrapper sees both.
                listener.onComplete(result, getAuthError(error))
            }

        })
    }

    override fun resendActivationCode(identity: HarbourIdentity, user: AuthUser<*>, listener: IdentityDelegate.CompletionListener) {}

    override fun resendChallengeForIdentity(identity: HarbourIdentity, listener: IdentityDelegate.CompletionListener) {}

    override fun resetChallenge(identifier: String, identityType: IdentityType, listener: IdentityDelegate.CompletionListener) {
        VidiRestClient.shared(AuthFramework.shared().context).resetPassword(identifier, object: VidiRestClient.SimpleRequestListener{
            override fun onComplete(error: VidiError?) {
                listener.onComplete(getAuthError(error))
            }
        })
    }

    override fun verifyIdentity(identity: HarbourIdentity, challenge: String, user: AuthUser<*>, listener: IdentityDelegate.CompletionListener) {}

    // Save identity methods
    override fun getSavedIdentities(): List<HarbourIdentity> {
        // The preferences file is named after the package, and saveIdentities uses the same file.
        val prefs = AuthFramework.shared().context.getSharedPreferences(AuthFramework.shared().context.packageName, Context.MODE_PRIVATE)
        val identities = ArrayList<HarbourIdentity>()

        // A missing key yields null, which skips parsing and returns an empty list.
        var identitiesString = prefs.getString("identities", null)
        identitiesString?.let {
            val array = JSONArray(identitiesString)
            for (i in 0 until array.length()) {
                var json: JSONObject? = array.optJSONObject(i)
                // Entries that are not JSON objects, or that have no "type" key, are set to null
                // and skipped.
                if (json != null && !(json.has("type") && json.optString("type") != null))
                    json = null
                json?.let {
                    // The stored type is upper-cased before lookup, so "userpass" maps to
                    // USERPASS. An unrecognised name makes valueOf throw IllegalArgumentException,
                    // which aborts the whole read.
                    val type = IdentityType.valueOf(json.optString("type").toUpperCase())
                    val harbourIdentity = HarbourIdentity(type)
                    // When the current user's profile is not a HarbourProfile, null is passed to
                    // updateWithJson.
                    val profile = AuthUser.current()?.profile as? HarbourProfile
                    harbourIdentity.updateWithJson(json, profile)
                    identities.add(harbourIdentity)
                }
            }
        }
        return identities
    }

    override fun saveIdentities(identities: List<HarbourIdentity>) {
        val array = JSONArray()
        for (identity in identities){
            val json = identity.toJson()
            // Identities whose toJson returns null are left out of the saved array.
            json?.let { array.put(it) }
        }
        val prefs = AuthFramework.shared().context.getSharedPreferences(AuthFramework.shared().context.packageName, Context.MODE_PRIVATE)
        // The whole stored list is overwritten on each save. apply() writes in the background
        // without reporting failure.
        prefs.edit().putString("identities", array.toString()).apply()
    }
}
