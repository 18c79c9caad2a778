package com.melvonix.android.framework

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Both call forms of the Activity.firebaseAnalytics property: getFirebaseAnalytics(activity) and
 * activity.getFirebaseAnalytics(). Null when the application is not a BaseApplication.
 */
@JvmName("firebaseAnalyticsOf")
fun getFirebaseAnalytics(activity: Activity): FirebaseAnalytics? = activity.firebaseAnalytics

fun Activity.getFirebaseAnalytics(): FirebaseAnalytics? = firebaseAnalytics
