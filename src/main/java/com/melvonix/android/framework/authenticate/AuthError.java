/*
 * An exception carrying an ErrorType category and an optional replacement message; both setters
 * are protected, so the type stays null and the constructor message applies until a subclass or
 * same-package code sets them.
 */
package com.melvonix.android.framework.authenticate;

import android.support.annotation.Nullable;

public class AuthError extends Exception {

    protected ErrorType mErrorType;

    private String mMessage;

    public AuthError(@Nullable String message) {
        super(message);
    }

    public enum ErrorType {
        IDENTITY_NOT_FOUND,
        IDENTITY_TAKEN,
        IDENTITY_NOT_ACTIVATED,
        INVALID_CHALLENGE,
        INVALID_ACTIVATION_CODE,
        UNKNOWN
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    protected void setErrorType(ErrorType errorType) {
        mErrorType = errorType;
    }

    protected void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String getMessage() {
        // A message given through setMessage wins over the constructor message, e.g. new
        // AuthError("a") then setMessage("b") reports "b".
        if (mMessage != null) return mMessage;
        return super.getMessage();
    }
}
