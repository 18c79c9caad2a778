package com.melvonix.android.vidi.data

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import backend.BackendServer
import com.android.volley.RequestQueue
import com.melvonix.android.framework.authenticate.AuthError
import com.melvonix.android.framework.authenticate.AuthFramework
import com.melvonix.android.framework.authenticate.AuthSession
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate
import com.melvonix.android.framework.harbour.identity.HarbourIdentitiesController
import com.melvonix.android.vidi.LocationNavigationActivity
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.api.VidiError
import com.melvonix.android.vidi.data.api.VidiRestClient
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.controller.VidiSessionProvider
import com.facebook.FacebookSdk
import io.branch.referral.Branch
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.Executors

/** A freshly seeded backend and the authentication set up as VidiApplication does it. */
fun setUpVidiData(): Application {
    BackendServer.start().reset()
    val app = RuntimeEnvironment.getApplication()
    // A new process: no answers still on their way to the screens of earlier tests.
    VidiRestClient.shared(app).requestQueue.cancelAll { true }
    withoutPlayServices()
    AuthFramework.initializeFramework(app)
        .enableSessions(VidiSessionProvider)
        .enableProfile(HarbourIdentitiesController.shared(app))
        .handleIdentitiesWith(VidiAccountController)
    VidiAccountController.resetController()
    return app
}

/** Volley delivers on the main looper: runs it until [done] holds, for 15 s at most. */
fun awaitMain(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "no answer within 15 s" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Runs [action], then the main looper until a request of the app's has answered. */
fun answered(action: () -> Unit) {
    var done = false
    val listener = RequestQueue.RequestFinishedListener<Any> { done = true }
    val queue = VidiRestClient.shared(RuntimeEnvironment.getApplication()).requestQueue
    queue.addRequestFinishedListener(listener)
    action()
    awaitUi { done }
    queue.removeRequestFinishedListener(listener)
}

/** Runs the main looper (its clock 16 ms a turn) until [done] holds, for 20 s at most. */
fun awaitUi(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "not reached within 20 s" }
        runFor(5)
    }
}

/** Runs the main looper for about [millis] of real time (timers run on real time). */
fun runFor(millis: Long) {
    val until = System.currentTimeMillis() + millis
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(5)
    } while (System.currentTimeMillis() < until)
}

/** Starts the screen of [type] as the system would; network answers come after its first frame, as on a phone. */
fun <A : Activity> startScreen(type: Class<A>, intent: Intent): ActivityController<A> {
    val network = VidiRestClient.shared(RuntimeEnvironment.getApplication()).requestQueue.apply { stop() }
    return Robolectric.buildActivity(type, intent).setup().also { network.start() }
}

/** The main screen with its profile tab selected, as a tap on it does. */
fun profileTab(): LocationNavigationActivity =
    Robolectric.buildActivity(LocationNavigationActivity::class.java).setup().get().also {
        it.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_profile
        shadowOf(Looper.getMainLooper()).idle()
    }

/** A list listener that fails on an error and hands the list to [sink]. */
fun <T> loaded(sink: (List<T>) -> Unit) = object : VidiRestClient.LoadListListener<T> {
    override fun onComplete(list: List<T>, nextOffset: Int, totalCount: Int, fromCache: Boolean, error: VidiError?) {
        assertNull(error)
        sink(list)
    }
}

/** Logs in through the app's account controller; returns the error the app would show. */
fun logIn(email: String, password: String): AuthError? {
    var done = false
    var result: AuthError? = null
    VidiAccountController.loginWithEmail(email, password, object : IdentityDelegate.LoginListener {
        override fun onComplete(session: AuthSession?, error: AuthError?) {
            result = error
            done = true
        }
    })
    awaitMain { done }
    return result
}

/**
 * Branch as a new process starts it for [app]: INTERNET granted (a normal permission, granted at install on a
 * phone), and Branch's singletons, which outlive a test's Application, made again for this one if another made them.
 */
fun freshBranch(app: Application) {
    withoutPlayServices()
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
    if (Branch.getInstance()?.applicationContext != app) {
        dropBranch()
        Branch.getAutoInstance(app)
    }
}

/** Drops Branch's singletons, so that the next Application makes them again. */
fun dropBranch() = listOf("referral.Branch", "referral.PrefHelper", "referral.ServerRequestQueue", "referral.DeviceInfo",
        "referral.UniversalResourceAnalyser", "referral.BranchStrongMatchHelper", "referral.BranchViewHandler",
        "indexing.ContentDiscoverer", "indexing.ContentDiscoveryManifest").forEach { name ->
    val type = Class.forName("io.branch.$name")
    type.declaredFields.filter { it.type == type }.forEach { it.isAccessible = true; it.set(null, null) }
}

/**
 * Play services is not on this host: Robolectric takes a bind to its advertising-id service but never connects it,
 * so the Facebook tasks of each app start wait on it for good. They get threads of their own from here on, so that
 * AsyncTask's pool, which they would fill up over the tests, stays free for the app and Branch.
 */
private fun withoutPlayServices() {
    if (FacebookSdk.getExecutor() !== facebookThreads) FacebookSdk.setExecutor(facebookThreads)
}

private val facebookThreads = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
