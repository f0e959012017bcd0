/*
 * Drives the login screen's Google sign-in and its phone number hint under Robolectric, handing
 * the activity the results Google Play services would return. signIn ticks the terms box, taps the
 * Google button, and checks that the button turns off while the sign-in is pending. It then
 * answers the intent the activity started for a result and idles the looper. hintResult reads the
 * request code of the first launcher from the activity result registry's saved state and
 * dispatches a hint result to it. Only the successful sign-in needs LoginServer, listening at the
 * api_base_url address.
 */
package app.taltavan.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.taltavan.R
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.stubs.LoginServer
import app.taltavan.ui.SplashActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Google login and the phone number hint. The test plays Google Play services. */
@RunWith(RobolectricTestRunner::class)
class GoogleLoginTest {

    private fun LoginActivity.signIn(resultCode: Int, result: Intent) {
        binding.termsCheckbox.isChecked = true
        binding.googleLoginBtn.performClick()
        // The button has to be off while the sign-in is pending; the cancel test checks that it
        // comes back on.
        assertFalse(binding.googleLoginBtn.isEnabled)
        // receiveResult is given the same intent the activity started, so the shadow pairs the
        // result with the request code the activity used; idle lets the handling finish.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, resultCode, result)
        idle()
    }

    @Test
    fun signedInAccountIsValidatedAndLogsIn() {
        val server = LoginServer.start(app.getString(R.string.api_base_url))
        try {
            val account = GoogleSignInAccount.zaa(
                "42", "id-token-42", "user@example.com", "User", null, null, null, Long.MAX_VALUE / 1000, "42", emptySet()
            )
            // Saving the account in Play services storage makes it the stored signed-in account
            // before the screen opens.
            Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
            val activity = launchLogin("GOOGLE_LOGIN").get()
            // The extras carry the account and a success status, as a Play services sign-in result
            // would.
            activity.signIn(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
            // The server numbers accounts from 1 in the order keys first log in, so the first
            // account on a fresh server gets id 1.
            assertEquals("1", SharedPref.getString(app, "ACCOUNT_ID"))
            activity.startedActivity().opens(SplashActivity::class.java)
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so the next test
            // can bind its own server.
            server.stop()
        }
    }

    @Test
    fun cancelledSignInGivesTheButtonBackWithoutMessage() {
        val activity = launchLogin("GOOGLE_LOGIN").get()
        activity.signIn(Activity.RESULT_CANCELED, Intent()
            .putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        // A cancelled sign-in is not treated as an error: the button is usable again and no toast
        // appears.
        assertTrue(activity.binding.googleLoginBtn.isEnabled)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** Hands the hint picker's result to the launcher that the screen registered first. */
    private fun LoginActivity.hintResult(number: String) {
        // Saving the registry's state is how the test reads its registered keys and request codes;
        // the two lists are parallel, so one index serves both.
        val state = Bundle().also { activityResultRegistry.onSaveInstanceState(it) }
        val keys = state.getStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS")!!
        // activity_rq#0 is the key androidx gives the first launcher registered by the activity.
        val requestCode = state.getIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS")!![keys.indexOf("activity_rq#0")]
        val data = Intent().putExtra("phone_number_hint_result", number)
        // The success status goes in as a safe-parcel extra named status, next to the number.
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, data, "status")
        activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, data)
    }

    @Test
    fun phoneNumberHintFillsTheNationalNumber() {
        var activity = launchLogin("OTP_LOGIN").get()
        // With no IP_DETAILS stored, the +91 prefix is removed and the 10 national digits remain.
        activity.hintResult("+919876543210")
        assertEquals("9876543210", activity.binding.customerId.text.toString())

        // The screen is relaunched after storing country DE, and then +49 is the prefix removed:
        // +4915123456789 gives 15123456789.
        SharedPref.setString(app, "IP_DETAILS", """{"countryCode":"DE"}""")
        activity = launchLogin().get()
        activity.hintResult("+4915123456789")
        assertEquals("15123456789", activity.binding.customerId.text.toString())
        // +491 leaves no usable number after the prefix, so the screen asks for manual entry
        // instead of filling the field.
        activity.hintResult("+491")
        assertEquals("Autofill not working, Please enter your number manually.", ShadowToast.getTextOfLatestToast())
    }
}
