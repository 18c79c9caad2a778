/*
 * Contract for a backend that runs identity operations for identities of one subtype T and reports
 * each outcome through a callback rather than a return value. Operations that change or check an
 * identity report only an optional AuthError through CompletionListener, while loginWithIdentity
 * hands back an AuthSession through LoginListener. getSavedIdentities and saveIdentities read and
 * write the stored list, and isIdentityTypeSupported can be asked before any of the other methods.
 */
package com.melvonix.android.framework.authenticate.identity;

import android.support.annotation.Nullable;

import com.melvonix.android.framework.authenticate.AuthError;
import com.melvonix.android.framework.authenticate.AuthSession;
import com.melvonix.android.framework.authenticate.AuthUser;

import java.util.List;

/**
 * The backend for identity operations (sign up, log in, verification, challenges).
 * Listener and user parameters are left unannotated so implementors choose their nullability.
 */
public interface IdentityDelegate<T extends Identity> {

    interface CompletionListener {
        void onComplete(@Nullable AuthError error);
    }

    interface LoginListener {
        void onComplete(@Nullable AuthSession session, @Nullable AuthError error);
    }

    boolean isIdentityTypeSupported(IdentityType type);

    List<T> getSavedIdentities();

    void saveIdentities(List<T> identities);

    void addIdentity(T identity, AuthUser user, boolean replaceOrLogin, CompletionListener listener);

    void verifyIdentity(T identity, String code, AuthUser user, CompletionListener listener);

    void resendActivationCode(T identity, AuthUser user, CompletionListener listener);

    void updateIdentity(T identity, AuthUser user, CompletionListener listener);

    void resendChallengeForIdentity(T identity, CompletionListener listener);

    void activateIdentity(T identity, String code, AuthUser user, CompletionListener listener);

    void changeChallengeForIdentity(T identity, String oldChallenge, String newChallenge, boolean resendOrInvalidate, CompletionListener listener);

    /**
     * Takes a raw identifier plus a type instead of an identity, so it can be called without a T
     * instance.
     */
    void resetChallenge(String identifier, IdentityType type, CompletionListener listener);

    void loginWithIdentity(T identity, LoginListener listener);
}
