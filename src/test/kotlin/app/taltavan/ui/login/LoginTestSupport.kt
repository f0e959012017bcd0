/*
 * Helpers shared by the login tests: one launches the screen with stored flags, one runs the main
 * looper while real time passes, and short checks cover started intents and view visibility.
 */
package app.taltavan.ui.login

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.taltavan.App
import app.taltavan.common.utils.sharedpref.SharedPref
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The Robolectric application, typed as the app's App class.
 */
val app: App get() = ApplicationProvider.getApplicationContext()

/** Stores the flags, then starts the launcher activity of the manifest as Android would. */
fun launchLogin(vararg flags: String): ActivityController<LoginActivity> {
    flags.forEach { SharedPref.setBoolean(app, it, true) }
    // Starting from the package's launch intent checks that the manifest's launcher entry really
    // is the login screen.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<LoginActivity>
    val controller = Robolectric.buildActivity(launcher, intent).setup()
    idle()
    return controller
}

/** Runs the main looper, its clock included, while background work such as Room's finishes. */
fun idle(millis: Long = 600) {
    // The deadline uses wall-clock time because idleFor only advances the looper's fake clock; the
    // sleep gives work on other threads real time to progress.
    val end = System.currentTimeMillis() + millis
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
}

fun LoginActivity.startedActivity(): Intent = shadowOf(this).nextStartedActivity

fun Intent.opens(screen: Class<*>) = assertEquals(screen.name, component!!.className)

val View.shown get() = visibility == View.VISIBLE
