package com.melvonix.android.vidi

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.melvonix.android.vidi.common.coachmark.CoachMarkView
import com.melvonix.android.vidi.data.freshBranch
import com.melvonix.android.vidi.data.runFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, for a person to look at (README): starts the replacement backend, launches
 * LaunchActivity as the launcher does, lets startup run to the main screen, prints that screen and
 * its texts, and saves a screenshot as target/start-screen.png.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (not a test: its name is outside Surefire's default patterns).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        BackendServer.start().reset()
        val app = RuntimeEnvironment.getApplication()
        freshBranch(app)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        println("Launched: ${launch.javaClass.simpleName} ${texts(launch.window.decorView)}")

        // First start: the app asks for the location; the person allows it, the phone is in Kuala Lumpur.
        runUntil { shadowOf(launch).lastRequestedPermission != null || launch.isFinishing }
        shadowOf(launch).lastRequestedPermission?.let { request ->
            println("Permission asked: ${request.requestedPermissions.joinToString()} -> allowed, phone at 3.1390,101.6869")
            shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 3.1390; longitude = 101.6869; time = System.currentTimeMillis() })
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        var intent: Intent? = null
        // The next screen (the permission dialog was started too, as the system's screen).
        runUntil { intent = generateSequence { shadowOf(launch).nextStartedActivity }.firstOrNull { it.component != null }; intent != null }
        val screen = Robolectric.buildActivity(Class.forName(intent!!.component!!.className).asSubclass(android.app.Activity::class.java), intent).setup().get()
        runUntil { (screen.findViewById<RecyclerView?>(R.id.montageRecyclerView)?.adapter?.itemCount ?: 0) > 0 }
        runFor(1500) // thumbnails and the first-start coach mark

        // The first-start coach marks: read each, then tap it away as the person would.
        repeat(3) {
            val mark = screen.window.decorView.findViewWithTag<ViewGroup?>(CoachMarkView.TAG) ?: return@repeat
            println("Coach mark: ${texts(mark)} -> tapped")
            mark.performClick()
            runFor(1500)
        }

        println("Screen: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // A first draw starts the cards' slide-in; drawn outside a frame, it would not move on, so it is ended.
        root.draw(Canvas(bitmap))
        endAnimations(root)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath} (${root.width}x${root.height})")
    }

    private fun endAnimations(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) (0 until view.childCount).forEach { endAnimations(view.getChildAt(it)) }
    }

    /** The texts a person sees, in layout order. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun runUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "startup did not get there within 30 s" }
            runFor(5)
        }
    }
}
