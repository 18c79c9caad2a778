package com.melvonix.android.vidi.data.api

import android.content.Context
import com.android.volley.NetworkError
import com.android.volley.TimeoutError
import com.melvonix.android.framework.volley.JsonRequestError
import com.melvonix.android.framework.volley.RequestError

/**
 * An error of the Vidi API. Its message is the server's error text when the body carries one.
 */
class VidiError(context: Context, error: RequestError) : JsonRequestError(error) {

    enum class ErrorType { NO_CONNECTION, UNAUTHORISED, UNKNOWN }

    val errorType: ErrorType = when {
        // No response at all: the host could not be reached or did not answer in time.
        statusCode == null && (volleyError is NetworkError || volleyError is TimeoutError) -> ErrorType.NO_CONNECTION
        statusCode == 401 -> ErrorType.UNAUTHORISED
        else -> ErrorType.UNKNOWN
    }
}
