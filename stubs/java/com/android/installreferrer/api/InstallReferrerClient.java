// Stand-in for the Play Install Referrer library's InstallReferrerClient (an optional dependency of Branch
// that is not served here): there is no Play Store on this host, so a connection reports the feature as
// not supported, as on a device without it.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    /** The response code of a device without the Play Store's referrer service. */
    public static final int FEATURE_NOT_SUPPORTED = 2;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
    }

    /** Only asked for after a successful connection, which never happens here. */
    public ReferrerDetails getInstallReferrer() {
        return null;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
