/*
 * Prepares the app process when it starts and gives data binding a way to load images. On creation
 * it sets up the authentication framework with session, profile and identity handlers, starts
 * Facebook app-event tracking and creates the Branch instance. Its binding adapter loads image
 * URLs into views with Glide.
 */
package com.melvonix.android.vidi

import android.databinding.BindingAdapter
import android.widget.ImageView
import com.melvonix.android.framework.BaseApplication
import com.melvonix.android.framework.authenticate.AuthFramework
import com.melvonix.android.framework.harbour.identity.HarbourIdentitiesController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.controller.VidiSessionProvider
import com.bumptech.glide.Glide
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import io.branch.referral.Branch

/**
 * Contains basic initialization and configuration.
 */
class VidiApplication : BaseApplication() {

    companion object {
        @JvmStatic
        @BindingAdapter("imageUrl")
        fun loadImage(view: ImageView, imageUrl: String?) {
            // A null or blank URL starts no load, so the view keeps whatever it already shows.
            imageUrl?.takeIf { it.isNotBlank() }?.let {
                Glide.with(view.context).load(it).into(view)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Configure authentication
        AuthFramework.initializeFramework(this)
            .enableSessions(VidiSessionProvider)
            .enableProfile(HarbourIdentitiesController.shared(this))
            .handleIdentitiesWith(VidiAccountController)

        // On a phone the SDK's own init provider has done this by now; Robolectric starts no providers.
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

        // Branch init
        Branch.enableLogging()
        Branch.getAutoInstance(this)
    }

}
