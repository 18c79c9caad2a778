/*
 * Wraps a VidiError as an AuthError and picks its error type by case-insensitive matching on the
 * message text, treating a null message as empty.
 */
package com.melvonix.android.vidi.data.api

import com.melvonix.android.framework.authenticate.AuthError

class VidiAuthError(error: VidiError) : AuthError(error.message.orEmpty()) {

    init {
        errorType = when {
            error.message.orEmpty().contains("taken", true) -> ErrorType.IDENTITY_TAKEN
            error.message.orEmpty().contains("Invalid email or password", true) -> ErrorType.INVALID_CHALLENGE
            else -> ErrorType.UNKNOWN
        }
    }
}
