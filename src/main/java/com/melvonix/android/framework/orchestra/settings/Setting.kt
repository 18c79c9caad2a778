/*
 * A name and value pair for a remote setting that can be written out as a JSON object with "name"
 * and "value" keys.
 */
package com.melvonix.android.framework.orchestra.settings

import org.json.JSONObject

@Deprecated("Use RemoteSetting from com.melvonix.android.framework.harbour package instead.")
data class Setting (
    val name: String,
    val value: String
) {

    fun toJson(): JSONObject {
        return JSONObject().put("name", name).put("value", value)
    }

    /**
     * Compares both fields just as the generated data-class equality would.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
                || (other is Setting && this.name == other.name && this.value == other.value)
    }

}
