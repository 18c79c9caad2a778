// Stand-in for Crashlytics (Fabric): no crash-report service on this host, so caught exceptions are
// written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "Non-fatal exception", throwable);
    }
}
