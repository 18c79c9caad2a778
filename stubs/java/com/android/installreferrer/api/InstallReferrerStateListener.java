// Stand-in for the Play Install Referrer library's InstallReferrerStateListener (an optional dependency of
// Branch that is not served here): the members Branch calls.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);
}
