package com.melvonix.android.framework.authenticate.identity;

/**
 * Kinds of identity a user can sign in with.
 */
public enum IdentityType {
    USERPASS
}
