package com.melvonix.android.framework.authenticate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvonix.android.framework.authenticate.identity.Identity;
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate;
import com.melvonix.android.framework.authenticate.identity.IdentityType;

import java.util.ArrayList;
import java.util.List;

/**
 * User that represents an individual end-user
 */
public final class AuthUser<T extends Identity> {

    /**
     * Built when the class is first loaded. It calls AuthFramework.shared(), so touching AuthUser
     * before initializeFramework fails.
     */
    private static AuthUser sCurrent = new AuthUser(null);

    private AuthSession mSession;

    private Person mPerson;

    private final List<T> mIdentities = new ArrayList<>();

    private AuthUser(@Nullable AuthSession session) {
        mSession = session;
        // Each new user loads its identities from the delegate configured at construction time.
        loadSavedIdentities();
    }

    /**
     * Get current authentication user. Only one user can be authenticated in one device.
     */
    public static AuthUser current() {
        return sCurrent;
    }

    static AuthUser withSession(@Nullable AuthSession session) {
        sCurrent = new AuthUser(session);
        return sCurrent;
    }

    /**
     * Makes the given session the one of the current user, typically after logging in or signing up.
     * Prior to calling this method you must have already obtained the AuthSession from somewhere else
     * either from the constructors, a SessionProvider, or something similar.
     *
     * @param mergeSession The new session to utilize
     */
    public static void becomeUser(@NonNull AuthSession mergeSession) {
        AuthUser.withSession(mergeSession);
        AuthFramework.setSession(mergeSession);
    }

    /**
     * @return Current session
     */
    public AuthSession getSession() {
        return mSession;
    }

    private IdentityDelegate getDelegateForIdentityType(@NonNull IdentityType identityType) {
        // This throws for any type the configured delegate rejects, including every type under the
        // default delegate.
        if (!AuthFramework.shared().getIdentityDelegate().isIdentityTypeSupported(identityType)) {
            throw new IllegalStateException("IdentityDelegate for " + identityType.name() + " not supported");
        }
        return AuthFramework.shared().getIdentityDelegate();
    }

    private void saveIdentities() {
        AuthFramework.shared().getIdentityDelegate().saveIdentities(mIdentities);
    }

    private void loadSavedIdentities() {
        List identities = AuthFramework.shared().getIdentityDelegate().getSavedIdentities();
        mIdentities.clear();
        mIdentities.addAll(identities);
    }

    /**
     * @return True when the user is anonymous
     */
    public boolean isAnonymous() {
        // Anonymous means no identities, whether or not there is a session. An empty list is
        // refilled from the delegate before deciding.
        if (mIdentities.size() == 0) {
            // If mIdentities empty, get saved Identities again to make sure.
            List identities = AuthFramework.shared().getIdentityDelegate().getSavedIdentities();
            mIdentities.addAll(identities);
        }
        return mIdentities.size() == 0;
    }

    /**
     * Associates a profile with the current user, any changes to the passed Person
     * will be dispatched to the delegate on the configured ProfileProvider if it exists.
     *
     * @param profile The profile that should be associated with the current session.
     *                Set null to clear the profile associated with the current session.
     */
    public void associateWith(Person profile) {
        this.mPerson = profile;
        // Null clears the provider's profile. Anything else is passed to onUpdateProfile.
        if (profile == null) {
            AuthFramework.shared().getProfileProvider().clearProfile();
        } else {
            AuthFramework.shared().getProfileProvider().onUpdateProfile(profile);
        }
    }

    public Person getProfile() {
        return this.mPerson;
    }

    /**
     * A copy of the identities. The wildcard lets Kotlin assign any list of identities through the
     * raw AuthUser.current() (user.identities = listOf(...)).
     */
    public List<? extends T> getIdentities() {
        return new ArrayList<>(mIdentities);
    }

    /**
     * Replaces the user's identities with the given list and saves them
     *
     * @param identities Existing identities
     */
    public void setIdentities(List<T> identities) {
        mIdentities.clear();
        // Null is treated as an empty list. The result is saved either way.
        if (identities != null) mIdentities.addAll(identities);
        saveIdentities();
    }

    /**
     * Returns a list holding the first identity associated to the session
     * whose type matches the given identity type.
     */
    @NonNull
    public List<Identity> getExistingIdentities(@NonNull IdentityType identityType) {
        // Holds at most one identity. With two identities of the same type, only the earlier one
        // in the list is returned.
        List<Identity> identities = new ArrayList<>();
        if (mIdentities.size() == 0) {
            mIdentities.addAll(AuthFramework.shared().getIdentityDelegate().getSavedIdentities());
        }
        for (T identity : mIdentities) {
            if (identity.getIdentityType() == identityType) {
                identities.add(identity);
                break;
            }
        }
        return identities;
    }

    /**
     * Returns the list of active identities as defined by the current AuthUser
     * that the AuthFramework is using.
     */
    @NonNull
    public List<Identity> getExistingIdentities() {
        // This returns a copy, so changing it leaves this user's identities unchanged. An empty
        // list is first refilled from the delegate.
        List<Identity> identities = new ArrayList<>();
        if (mIdentities.size() == 0) {
            mIdentities.addAll(AuthFramework.shared().getIdentityDelegate().getSavedIdentities());
        }
        identities.addAll(mIdentities);
        return identities;
    }

    /**
     * Adds a new identity to the session
     *
     * @param identity     The identity to add
     * @param autoActivate Passed on to the identity delegate
     * @param listener     Listener notified upon completion
     */
    public void addIdentity(@NonNull final T identity, boolean autoActivate, @Nullable final IdentityDelegate.CompletionListener listener) {
        getDelegateForIdentityType(identity.getIdentityType()).addIdentity(identity, AuthUser.this, autoActivate, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                // The identity is added and saved only on success. On error the list is unchanged.
                if (error == null) {
                    mIdentities.add(identity);
                    saveIdentities();
                }
                if (listener != null) listener.onComplete(error);
            }
        });
    }

    /**
     * Verifies the given identity with a code
     *
     * @param identity The identity to verify
     * @param code     The code to verify the identity against
     * @param listener Listener that will be notified of completion or failure
     */
    public void verifyIdentity(@NonNull final T identity, @NonNull String code, @Nullable final IdentityDelegate.CompletionListener listener) {
        // Marked verified before the call, so the delegate sees verified == true. It is reset only
        // if the delegate reports an error.
        identity.verified = true;
        getDelegateForIdentityType(identity.getIdentityType()).verifyIdentity(identity, code, AuthUser.this, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                if (error != null) {
                    identity.verified = false;
                }
                if (error == null) {
                    saveIdentities();
                }
                if (listener != null) listener.onComplete(error);
            }
        });
    }

    /**
     * Activates an identity by supplying the activation code.
     *
     * @param identity       The identity to Activate
     * @param activationCode The code to use to verify the identity against
     * @param listener       Listener that will be notified of completion or failure
     */
    public void activateIdentity(@NonNull final Identity identity, @NonNull String activationCode, @Nullable final IdentityDelegate.CompletionListener listener) {
        getDelegateForIdentityType(identity.getIdentityType()).activateIdentity(identity, activationCode, AuthUser.this, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                // Nothing is added to the list here. The whole current list is saved on success.
                if (error == null) {
                    saveIdentities();
                }
                if (listener != null) listener.onComplete(error);
            }
        });
    }

    /**
     * Resends the activation code to the given identity.
     *
     * @param identity The identity to verify
     * @param listener Listener that will be notified of completion or failure
     */
    public void resendActivationCode(@NonNull final Identity identity, @Nullable final IdentityDelegate.CompletionListener listener) {
        getDelegateForIdentityType(identity.getIdentityType()).resendActivationCode(identity, AuthUser.this, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                if (listener != null) listener.onComplete(error);
            }
        });
    }

    public void updateIdentity(@NonNull final Identity identity, @Nullable IdentityDelegate.CompletionListener listener) {
        getDelegateForIdentityType(identity.getIdentityType()).updateIdentity(identity, AuthUser.this, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                if (error == null) {
                    saveIdentities();
                }
                if (listener != null) listener.onComplete(error);
            }
        });
    }

    public void removeIdentity(@NonNull T identity) {
        // Called only for its type check, so an unsupported type throws before anything is
        // removed.
        getDelegateForIdentityType(identity.getIdentityType());
        mIdentities.remove(identity);
        saveIdentities();
    }

    /**
     * If the identity supports challenge regeneration calling this will trigger that request
     *
     * @param identity The identity whose challenge to regenerate
     * @param listener Listener that will be notified of completion
     */
    public void resendChallengeForIdentity(@NonNull T identity, @Nullable IdentityDelegate.CompletionListener listener) {
        // The listener goes straight to the delegate, and the identities are not saved afterwards.
        getDelegateForIdentityType(identity.getIdentityType()).resendChallengeForIdentity(identity, listener);
    }

    /**
     * For the specific identity, and type, requests reset to the challenge for that identity.
     *
     * @param identifier The string identifier to change the challenge for
     * @param type       The type of identity to attempt to change the challenge against
     * @param listener   Listener notified upon completion
     */
    public void resetChallenge(@NonNull String identifier, @NonNull IdentityType type, @NonNull IdentityDelegate.CompletionListener listener) {
        getDelegateForIdentityType(type).resetChallenge(identifier, type, listener);
    }

    /**
     * Changes the challenge for an identity
     *
     * @param identity      Identity to change challenge for
     * @param oldChallenge  The existing challenge, or activation code
     * @param newChallenge  The new new challenge
     * @param resendFirst   Passed on to the identity delegate
     * @param completionListener Listener notified upon completion
     */
    public void changeChallengeForIdentity(@NonNull final T identity, @NonNull String oldChallenge, @NonNull String newChallenge, boolean resendFirst, @NonNull final IdentityDelegate.CompletionListener completionListener) {
        getDelegateForIdentityType(identity.getIdentityType()).changeChallengeForIdentity(identity, oldChallenge, newChallenge, resendFirst, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                if (error == null) {
                    saveIdentities();
                }
                if (completionListener != null) completionListener.onComplete(error);
            }
        });
    }

    public void loginWithIdentity(final @NonNull T identity, @Nullable final IdentityDelegate.LoginListener listener) {
        getDelegateForIdentityType(identity.getIdentityType()).loginWithIdentity(identity, new IdentityDelegate.LoginListener() {
            @Override
            public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                // The returned session, when there is one, is stored and identities reloaded. It
                // does not go through AuthFramework, so it is neither cached nor broadcast.
                if (session != null) {
                    mSession = session;
                    loadSavedIdentities();
                }
                if (listener != null) listener.onComplete(session, error);
            }
        });
    }

    public void logout(@Nullable final IdentityDelegate.CompletionListener listener) {
        // This callback runs after clearSession may have made another AuthUser current. It clears
        // this instance, and saving the emptied list clears the delegate's stored identities.
        AuthFramework.clearSession(new SessionProvider.CompletionListener() {
            public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                mSession = null;
                mPerson = null;
                mIdentities.clear();
                saveIdentities();
                if (listener != null) listener.onComplete(error);
            }
        });
    }
}
