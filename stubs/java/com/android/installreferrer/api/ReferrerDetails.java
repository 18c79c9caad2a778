// Stand-in for the Play Install Referrer library's ReferrerDetails (an optional dependency of Branch that
// is not served here): the members Branch reads; never handed out, as no connection succeeds.
package com.android.installreferrer.api;

public class ReferrerDetails {
    public String getInstallReferrer() {
        return null;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0;
    }
}
