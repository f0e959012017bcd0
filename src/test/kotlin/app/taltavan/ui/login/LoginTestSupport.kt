package app.taltavan.ui.login

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.taltavan.App
import app.taltavan.common.utils.sharedpref.SharedPref
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

val app: App get() = ApplicationProvider.getApplicationContext()

/** Stores the flags, then starts the launcher activity of the manifest as Android would. */
fun launchLogin(vararg flags: String): ActivityController<LoginActivity> {
    flags.forEach { SharedPref.setBoolean(app, it, true) }
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<LoginActivity>
    val controller = Robolectric.buildActivity(launcher, intent).setup()
    idle()
    return controller
}

/** Runs the main looper until nothing is left, waiting for background work such as Room's. */
fun idle(millis: Long = 300) {
    val end = System.currentTimeMillis() + millis
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
}

val View.shown get() = visibility == View.VISIBLE
