/*
 * Drives the fast login end to end under Robolectric. A tap on fastLoginBtn makes LoginServer
 * queue a push. The test takes that push and passes it to FirebaseNotificationService, and the
 * service's bus event finishes the login. assertLoggedIn then checks the stored session keys, the
 * same ones Helper.signOut clears, and the screen that was started.
 */
package app.taltavan.ui.login

import android.provider.Settings
import app.taltavan.R
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.stubs.LoginServer
import app.taltavan.ui.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Fast login with the code pushed by the server, and the server's refusals. */
@RunWith(RobolectricTestRunner::class)
class FastLoginTest {
    /**
     * Null until startServer runs, so stop() skips tests that have no server.
     */
    private var server: LoginServer? = null
    private lateinit var messaging: FirebaseNotificationService

    @Before
    fun device() {
        // Helper.getDeviceId reads this value, and server.block later names the same id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // setupService creates the service and runs its onCreate; onMessageReceived is then called
        // directly, with no real push.
        messaging = Robolectric.setupService(FirebaseNotificationService::class.java)
    }

    @After
    fun stop() {
        server?.stop()
        // The scheduler handler is global to RxAndroid, so a test that replaced it must not leave
        // it set for the next test.
        RxAndroidPlugins.reset()
    }

    private fun startServer() = LoginServer.start(app.getString(R.string.api_base_url)).also { server = it }

    /**
     * Launches with the stored DEVICE_LOGIN flag and ticks the terms box before the tap. The
     * activity is returned without running the looper.
     */
    private fun tapFastLogin(): LoginActivity {
        val activity = launchLogin("DEVICE_LOGIN").get()
        activity.binding.termsCheckbox.isChecked = true
        activity.binding.fastLoginBtn.performClick()
        return activity
    }

    /** Plays Firebase Cloud Messaging: hands the server's next push to the app's service. */
    private fun deliver(push: Map<String, String>) {
        messaging.onMessageReceived(RemoteMessage.Builder("app").setData(push).build())
    }

    /**
     * Waits up to five seconds for the server's next queued push; if none comes, !! fails the
     * test.
     */
    private fun nextPush() = server!!.pushes.poll(5, TimeUnit.SECONDS)!!

    /**
     * idle runs first so that posted callbacks finish before the stored values are read.
     */
    private fun assertLoggedIn(activity: LoginActivity) {
        idle()
        assertEquals("1", SharedPref.getString(app, "ACCOUNT_ID"))
        assertNotNull(SharedPref.getString(app, "AUTH_TOKEN"))
        assertEquals("USER", SharedPref.getString(app, "USER_ROLE"))
        assertNotNull(SharedPref.getString(app, "LOGIN_RESPONSE"))
        // Reading with a default of true means the key must have been stored as false, not merely
        // left absent.
        assertEquals(false, SharedPref.getBoolean(app, "USER_DETAILS_AVAILABLE", true))
        // The login screen must have started SplashActivity.
        activity.startedActivity().opens(SplashActivity::class.java)
    }

    @Test
    fun pushAfterTheServersAnswerLogsIn() {
        startServer()
        val activity = tapFastLogin()
        // Running the looper first delivers the server's answer before the push, the order a slow
        // push produces.
        idle()
        deliver(nextPush())
        assertLoggedIn(activity)
    }

    @Test
    fun pushBeforeTheServersAnswerWaitsForItsRequestId() {
        // Work scheduled on AndroidSchedulers.mainThread() now runs at once on the calling thread
        // instead of queuing behind the server's answer.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        startServer()
        val activity = tapFastLogin()
        // The answer waits on the main looper; the push, delivered twice, is handled before it.
        val push = nextPush()
        deliver(push)
        deliver(push)
        assertLoggedIn(activity)
        // Across both deliveries and the login, exactly one toast may be shown.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun refusalsShowTheReasonSignOutOrTheNetworkToast() {
        startServer()
        var activity = tapFastLogin()
        idle()
        // Map plus a pair replaces gcmCode with "wrong" and keeps the requestId, so only the code
        // is refused.
        deliver(nextPush() + ("gcmCode" to "wrong"))
        idle()
        // The toast carries the refusal reason after a fixed prefix, and no session is stored.
        assertEquals("Something went wrong: Invalid login code", ShadowToast.getTextOfLatestToast())
        assertNull(SharedPref.getString(app, "AUTH_TOKEN"))
        // A new tap asks for a new code.
        activity.binding.fastLoginBtn.performClick()
        idle()
        deliver(nextPush())
        // The same activity, after its second tap and a fresh code, logs in normally.
        assertLoggedIn(activity)

        // From here on, the server turns down device-1.
        server!!.block("device-1")
        activity = tapFastLogin()
        idle()
        deliver(nextPush())
        idle()
        // A blocked device ends with LoginActivity being started again.
        activity.startedActivity().opens(LoginActivity::class.java)

        // With the server gone, the call fails before any push exists, so none is awaited.
        server!!.stop()
        activity = tapFastLogin()
        idle()
        // This is the same string that Helper.noNetworkToast shows.
        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast())
        // The latest dialog must not be left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
