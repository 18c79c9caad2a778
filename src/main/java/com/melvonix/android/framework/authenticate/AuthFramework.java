package com.melvonix.android.framework.authenticate;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.melvonix.android.framework.authenticate.identity.Identity;
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate;
import com.melvonix.android.framework.authenticate.identity.IdentityType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * <p>
 * An instance of current authentication framework.
 * </p>
 *
 * <pre>
 * Usage
 * -----
 * public class MyApplication extends Application {
 *      public void onCreate() {
 *          super.onCreate();
 *          AuthFramework.initializeFramework(this).handleIdentitiesWith(<../>);
 *      }
 * }
 * -----
 * public class MainActivity extends AppCompatActivity {
 *      @Override
 *      protected void onCreate(@Nullable final Bundle savedInstanceState) {
 *          super.onCreate(savedInstanceState);
 *          if (AuthUser.current().getSession() == null) {
 *              AuthFramework.shared().newSession(<../>);
 *              return;
 *          }
 *      }
 * }
 * -----
 * </pre>
 */
public final class AuthFramework {

    /**
     * Set only by initializeFramework. The static methods read it directly, without the check in
     * shared(), so they throw NullPointerException before initialization.
     */
    private static AuthFramework sharedInstance;

    public static final String ACTION_SESSION_CHANGED = "sessionChangedAction";
    public static final String ACTION_SESSION_REMOVED = "sessionRemovedAction";

    private final Context mContext;
    private final Configuration mConfiguration;

    private AuthFramework(@NonNull Context context) {
        mConfiguration = new Configuration();
        mContext = context;
    }

    private static class Configuration {
        // If omitted, use DefaultSessionProvider to simply instantiate sessions with no server interaction at all
        @NonNull
        private SessionProvider sessionProvider = new DefaultSessionProvider();

        // If omitted, use DefaultProfileProvider to simply cache nothing
        @NonNull
        private ProfileProvider profileProvider = new DefaultProfileProvider();

        // If omitted, all the identity aspects of the framework will be omitted (login, verification, etc)
        @NonNull
        private IdentityDelegate identityDelegate = new DefaultIdentityDelegate();
    }

    /**
     * Initiates the authentication framework on custom context
     *
     * @param context An application context
     */
    public static final AuthFramework initializeFramework(@NonNull Context context) {
        // Every call starts from a fresh Configuration, so any providers or delegate configured on
        // an earlier instance are dropped.
        sharedInstance = new AuthFramework(context);
        return sharedInstance;
    }

    /**
     * Singleton reference of this authentication framework
     *
     * @return The singleton instance
     */
    public static AuthFramework shared() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Missed out AuthFramework.initializeFramework() method in Application.onCreate()?");
        }
        return sharedInstance;
    }

    /**
     * Creates a new session, as defined by the configured SessionProvider
     *
     * @param listener The listener that will be asynchronously notified when a session is created
     */
    public static AuthFramework newSession(@NonNull final SessionProvider.CompletionListener listener) {
        // The result is only handed to the listener. The new session is not made current or cached
        // here; callers do that through setSession.
        sharedInstance.mConfiguration.sessionProvider.createSession(new SessionProvider.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                listener.onComplete(session, error);
            }
        });
        return sharedInstance;
    }

    /**
     * Makes the given session the current one and caches it. A session change is broadcast
     * unless the new session has the same unique identifier as the current one.
     *
     * @param mergeSession The new session to utilize
     */
    static AuthFramework setSession(@NonNull AuthSession mergeSession) {
        // Sessions count as the same when their identifiers match ignoring case. A refreshed
        // session (for example, a new token with the same identifier) replaces and caches the old
        // one without a broadcast.
        if (AuthUser.current().getSession() != null &&
                AuthUser.current().getSession().getUniqueIdentifier().equalsIgnoreCase(mergeSession.getUniqueIdentifier())) {
            // withSession builds a new AuthUser, so the profile and any references to the previous
            // AuthUser.current() are not carried over.
            AuthUser.withSession(mergeSession);
            sharedInstance.mConfiguration.sessionProvider.cacheSession(mergeSession);
        } else {
            AuthUser.withSession(mergeSession);
            sharedInstance.mConfiguration.sessionProvider.cacheSession(mergeSession);
            Intent sessionChanged = new Intent(ACTION_SESSION_CHANGED);
            // sendBroadcastSync runs all registered receivers on this thread before returning, so
            // they already see the new AuthUser.current().
            LocalBroadcastManager.getInstance(sharedInstance.mContext).sendBroadcastSync(sessionChanged);
        }
        return sharedInstance;
    }

    /**
     * Removes the existing session if any and returns to a new empty (anonymous) session, if the
     * configured SessionProvider's {@link SessionProvider#isAutomaticSessionEnabled()} returns true an
     * anonymous user session will be automatically created.
     *
     * @param listener The listener that will be asynchronously notified when the session is created.
     */
    public static void clearSession(@Nullable final SessionProvider.CompletionListener listener) {
        // This runs whatever deleteSession reports. Its session and error are not used, and the
        // profile is cleared and ACTION_SESSION_REMOVED is sent first.
        sharedInstance.mConfiguration.sessionProvider.deleteSession(new SessionProvider.CompletionListener() {
            public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                sharedInstance.mConfiguration.profileProvider.clearProfile();

                Intent sessionLogout = new Intent(ACTION_SESSION_REMOVED);
                LocalBroadcastManager.getInstance(sharedInstance.mContext).sendBroadcastSync(sessionLogout);
                // Without automatic sessions, the listener gets (null, null) and
                // AuthUser.current() is not replaced by this method.
                if (!sharedInstance.mConfiguration.sessionProvider.isAutomaticSessionEnabled()) {
                    if (listener != null) listener.onComplete(null, null);
                    return;
                }
                newSession(new SessionProvider.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                        // If no session is created, the current user stays as it is, and the
                        // listener still receives the error.
                        if (session != null) {
                            setSession(session);
                        }
                        if (listener == null) return;
                        listener.onComplete(session, error);
                    }
                });
            }
        });
    }

    /**
     * Get current context used in the framework instance.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Calling this method will enable the SDK to allow sessions by specifying an implementation to utilize
     * when the SDK needs to request new sessions from an external source such as a server.
     *
     * @param sessionProvider A provider implementation that will be used by the AuthFramework to request and be notified of sessions
     */
    public AuthFramework enableSessions(@NonNull SessionProvider sessionProvider) {
        mConfiguration.sessionProvider = sessionProvider;
        // A cached session is restored without caching it again or broadcasting a change, and no
        // new session is requested.
        AuthSession cachedSession = sessionProvider.getCachedSession(); // Use cache session
        if (cachedSession != null) {
            AuthUser.withSession(cachedSession);
            return this;
        }

        if (!sessionProvider.isAutomaticSessionEnabled()) {
            return this;
        }

        // Get new anonymous session
        newSession(new SessionProvider.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                if (session != null) {
                    setSession(session);
                }
            }
        });
        return this;
    }

    /**
     * Configure the authorization framework to include a profile concept and leverage the passed profile provider
     * 'profileProvider' whenever it needs to request or be notified of profile actions.
     *
     * @param profileProvider A provider implementation that will be used by the AuthFramework to request and be notified of profile actions
     */
    public AuthFramework enableProfile(@NonNull final ProfileProvider profileProvider) {
        // This resets the current user to one without a session. Its constructor reloads saved
        // identities through the identity delegate configured at this moment.
        if (mConfiguration.sessionProvider instanceof DefaultSessionProvider) {
            // The DefaultSessionProvider never creates a session automatically,
            // so we initialize AuthUser at this point
            AuthUser.withSession(null);
        }
        mConfiguration.profileProvider = profileProvider;
        Person profile = mConfiguration.profileProvider.getCachedProfile();
        if (profile != null) {
            // associateWith hands the profile back to onUpdateProfile of this same provider.
            AuthUser.current().associateWith(profile);
        }
        return this;
    }

    /**
     * Configure the authorization framework to handle identities through the specified delegate.
     *
     * @param identityDelegate The IdentityDelegate that should be used whenever identity actions need to be handled
     */
    public AuthFramework handleIdentitiesWith(@NonNull IdentityDelegate identityDelegate) {
        // The current AuthUser keeps the identities it loaded from the previous delegate until a
        // new AuthUser is created.
        mConfiguration.identityDelegate = identityDelegate;
        return this;
    }

    /**
     * @return Configurated profile provider
     */
    public ProfileProvider getProfileProvider() {
        return mConfiguration.profileProvider;
    }

    /**
     * @return Configurated identity delegate
     */
    public IdentityDelegate getIdentityDelegate() {
        return mConfiguration.identityDelegate;
    }

    /**
     * Default session provider
     */
    private static class DefaultSessionProvider implements SessionProvider {

        /**
         * Never automatic, so enableSessions and clearSession never request a session from this
         * provider.
         */
        @Override
        public boolean isAutomaticSessionEnabled() {
            return false;
        }

        @Override
        public void createSession(@NonNull CompletionListener listener) {
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString().toLowerCase();
            // The null token makes this session report isAuthenticated() == false.
            AuthSession session = new AuthSession(randomUUIDString, null);
            listener.onComplete(session, null);
        }

        @Override
        public void deleteSession(@NonNull CompletionListener listener) {
            listener.onComplete(null, null);
        }

        @Override
        public void cacheSession(@Nullable AuthSession session) {

        }

        @Override
        @Nullable
        public AuthSession getCachedSession() {
            return null;
        }
    }

    /**
     * Default profile provider
     */
    private static class DefaultProfileProvider implements ProfileProvider {

        @Override
        @Nullable
        public Person getCachedProfile() {
            return null;
        }

        @Override
        public void onUpdateProfile(@NonNull Person updateProfile) {
        }

        @Override
        public void clearProfile() {}
    }

    /**
     * Default identity delegate
     */
    private static class DefaultIdentityDelegate implements IdentityDelegate {

        @Override
        public boolean isIdentityTypeSupported(@NonNull IdentityType identityType) {
            return false;
        }

        @Override
        public List<Identity> getSavedIdentities() {
            // A new empty list on each call, so the current user always starts with no identities.
            return new ArrayList<>();
        }

        @Override
        public void saveIdentities(List identities) {}

        @Override
        public void addIdentity(@NonNull Identity identity, @NonNull AuthUser user, boolean replace, @Nullable CompletionListener listener) {}

        @Override
        public void verifyIdentity(@NonNull Identity identity, @NonNull String code, @NonNull AuthUser user, @Nullable CompletionListener listener) {}

        @Override
        public void resendActivationCode(@NonNull Identity identity, @NonNull AuthUser user, @NonNull CompletionListener listener) {}

        @Override
        public void updateIdentity(@NonNull Identity identity, @NonNull AuthUser user, @Nullable CompletionListener listener) {}

        @Override
        public void resendChallengeForIdentity(@NonNull Identity identity, @Nullable CompletionListener listener) {}

        @Override
        public void activateIdentity(@NonNull Identity identity, @NonNull String code, @NonNull AuthUser user, @NonNull CompletionListener listener) {}

        @Override
        public void changeChallengeForIdentity(@NonNull Identity identity, @NonNull String oldChallenge, @NonNull String newChallenge, boolean resend, @Nullable CompletionListener listener) {
        }

        @Override
        public void resetChallenge(@NonNull String identifier, @NonNull IdentityType type, @NonNull CompletionListener listener) {
        }

        @Override
        public void loginWithIdentity(@NonNull Identity identity, @Nullable LoginListener listener) {}
    }
}
