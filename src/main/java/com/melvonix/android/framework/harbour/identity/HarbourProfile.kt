package com.melvonix.android.framework.harbour.identity

import com.melvonix.android.framework.authenticate.Person
import org.json.JSONObject
import java.util.UUID

/**
 * A profile held as a bag of JSON details (every key of the server's user object).
 */
open class HarbourProfile(val uuid: UUID) : Person {

    private val details = JSONObject()

    override fun updateWithJson(jsonObject: JSONObject) {
        jsonObject.keys().forEach { details.put(it, jsonObject.get(it)) }
    }

    fun getDetail(key: String): Any? = details.opt(key)

    /**
     * All details plus "uuid" (lowercase).
     */
    override fun toJson(): JSONObject = JSONObject(details.toString()).put("uuid", uuid.toString().lowercase())
}
