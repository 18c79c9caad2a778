/*
 * Application base that fetches the FirebaseAnalytics instance in onCreate; the field stays null
 * before that.
 */
package com.melvonix.android.framework

import android.app.Application

import com.google.firebase.analytics.FirebaseAnalytics

open class BaseApplication : Application() {

    var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate() {
        super.onCreate()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }
}
