/*
 * Lets any Activity reach the application's analytics instance, yielding null when the application
 * is not a BaseApplication.
 */
@file:JvmName("BaseApplicationKt")

package com.melvonix.android.framework

import android.app.Activity

import com.google.firebase.analytics.FirebaseAnalytics

val Activity.firebaseAnalytics: FirebaseAnalytics?
    get() {
        return try {
            (application as BaseApplication).firebaseAnalytics
        } catch (ex: ClassCastException) {
            null
        }
    }
