package com.melvonix.android.framework.authenticate;

import android.support.annotation.Nullable;

/**
 * Creates, caches and deletes sessions, typically by asking a server.
 */
public interface SessionProvider {

    interface CompletionListener {
        void onComplete(@Nullable AuthSession session, @Nullable AuthError error);
    }

    /**
     * @return True when the framework should request a new (anonymous) session by itself
     */
    boolean isAutomaticSessionEnabled();

    void createSession(CompletionListener listener);

    void deleteSession(CompletionListener listener);

    void cacheSession(AuthSession session);

    @Nullable
    AuthSession getCachedSession();
}
