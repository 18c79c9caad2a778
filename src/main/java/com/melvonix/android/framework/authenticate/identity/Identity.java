/*
 * Abstract base for identities: its IdentityType is fixed at construction, while the public
 * verified flag can be changed by any caller.
 */
package com.melvonix.android.framework.authenticate.identity;

import android.support.annotation.NonNull;

/**
 * Base of all identities a user can hold.
 */
public abstract class Identity {

    public boolean verified;

    private final IdentityType mIdentityType;

    protected Identity(@NonNull IdentityType identityType) {
        mIdentityType = identityType;
    }

    @NonNull
    public IdentityType getIdentityType() {
        return mIdentityType;
    }
}
