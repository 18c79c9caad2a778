/*
 * Names one push subscription by subject type, subject uuid and an optional related value;
 * Installation.subscribeTo stores its JSON form and skips any subscription whose JSON string is
 * already in its list.
 */
package com.melvonix.android.framework.harbour.installation

import org.json.JSONObject
import java.util.UUID

data class Subscription(val subjectType: String, val subjectUuid: UUID, val related: String? = null) {

    fun toJson(): JSONObject {
        return JSONObject().also {
            it.put("interest_type", subjectType)
            // The uuid is lowercased so one uuid always yields the same JSON string, which is what
            // subscribeTo compares to find duplicates.
            it.put("interest_uuid", subjectUuid.toString().lowercase())
            // A null related leaves the key out, so Subscription("a", u) gives only interest_type
            // and interest_uuid.
            if (related != null)
                it.put("related", related)
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Subscription) {
            other.subjectType == this.subjectType && other.subjectUuid == this.subjectUuid && other.related == this.related
        } else {
            super.equals(other)
        }
    }

}
