package com.melvonix.android.framework.harbour.identity

import com.melvonix.android.framework.authenticate.identity.IdentityType
import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.framework.orchestra.identity.OrchestraIdentity
import org.json.JSONObject

/**
 * An identifier/challenge identity (e-mail and password for USERPASS). The challenge is never
 * saved.
 */
open class HarbourIdentity(type: IdentityType, var identifier: String? = null, var challenge: String? = null) :
    OrchestraIdentity(type) {

    /**
     * Restores a saved identity; without a saved identifier the profile's e-mail is used.
     */
    fun updateWithJson(json: JSONObject, profile: HarbourProfile?) {
        identifier = json.optNullableString("identifier") ?: profile?.getDetail("email") as? String
        verified = json.optBoolean("verified", verified)
    }

    fun toJson(): JSONObject? = JSONObject()
        .put("type", identityType.name)
        .put("identifier", identifier)
        .put("verified", verified)
}
