/*
 * Covers the number-based login paths: SMS and WhatsApp codes, the messages that stop a login, the
 * non-live path through an activity result, and the Vitok streamer, agent and agency buttons.
 * enter launches the screen with the given flags, ticks the terms box and types the number.
 * assertVerification checks that an intent opens PhoneVerificationActivity with the number, role,
 * medium and dialing code 91. isVitok is static on LoginActivity, so resetFlavour clears it after
 * each test.
 */
package app.taltavan.ui.login

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.fragment.app.DialogFragment
import app.taltavan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** From the number and a button to the verification or agency screen. */
@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {

    @After
    fun resetFlavour() {
        LoginActivity.isVitok = false
    }

    private fun enter(number: String, vararg flags: String) = launchLogin(*flags).get().apply {
        binding.termsCheckbox.isChecked = true
        binding.customerId.setText(number)
    }

    private fun Intent.assertVerification(loginAs: String, medium: String) {
        opens(PhoneVerificationActivity::class.java)
        // The four extras are compared as one list, so a failure shows all of them at once.
        assertEquals(listOf("9876543210", loginAs, medium, "91"),
            listOf("mobile", "loginAs", "medium", "countryCode").map { getStringExtra(it) })
    }

    @Test
    fun smsLoginOpensTheVerificationScreen() {
        val activity = enter("9876543210", "OTP_LOGIN")
        activity.binding.loginBtn.performClick()
        // The second tap comes before idle, while the first is still being handled, and it must
        // not start a second screen.
        activity.binding.loginBtn.performClick()
        idle()
        activity.startedActivity().assertVerification("USER", "SMS")
        assertNull("a second tap at once is ignored", shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun whatsAppLoginOpensTheVerificationScreen() {
        val activity = enter("9876543210", "WHATS_APP_OTP")
        activity.binding.loginBtnWhatsapp.performClick()
        idle()
        assertEquals("Otp sent on whatsApp.", ShadowToast.getTextOfLatestToast())
        activity.startedActivity().assertVerification("USER", "WHATSAPP")
    }

    @Test
    fun eachStopShowsItsMessageAndOpensNothing() {
        fun stop(activity: LoginActivity, message: String) {
            activity.binding.loginBtn.performClick()
            idle()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
        // Each case gets a fresh activity and breaks one condition only: terms unticked, an empty
        // number, a malformed number, or no network.
        stop(enter("9876543210", "OTP_LOGIN").apply { binding.termsCheckbox.isChecked = false },
            "Please accept terms and conditions.")
        stop(enter("", "OTP_LOGIN"), app.getString(R.string.toast_number_required))
        // Under IS_LIVE the number must pass a validity check, and 12ab fails it.
        stop(enter("12ab", "IS_LIVE"), app.getString(R.string.toast_invalid_number))
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline; Robolectric resets shadows between
        // tests, so only this test sees it.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        stop(enter("9876543210", "OTP_LOGIN"), app.getString(R.string.not_connected))
    }

    @Test
    fun nonLiveNumberGoesThroughTheLauncherAndItsResultStartsFastLogin() {
        val activity = enter("9876543210", "IS_LIVE")
        activity.binding.loginBtn.performClick()
        idle()
        // A non-live number starts verification for a result, not as a plain start.
        val verification = shadowOf(activity).nextStartedActivityForResult.intent
        verification.assertVerification("USER", "SMS")
        // The activity answers this result by starting fast login, and its progress view becomes
        // visible.
        shadowOf(activity).receiveResult(verification, 22012024, null)
        assertTrue(activity.binding.fastLoginProgress.visibility == View.VISIBLE)
        idle() // no server here: the code request fails
        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun streamerAndAgentPickTheMediumInTheSheet() {
        LoginActivity.isVitok = true
        // Each triple holds the role button, the loginAs value it should send, and the medium
        // button to tap in the sheet.
        for ((button, loginAs, medium) in listOf(Triple(R.id.streamer_login_btn, "STREAMER", R.id.whatsapp_btn),
            Triple(R.id.agent_login_btn, "AGENT", R.id.sms_btn))) {
            val activity = enter("9876543210", "WHATS_APP_OTP")
            activity.findViewById<View>(button).performClick()
            idle()
            val sheet = activity.supportFragmentManager.findFragmentByTag("OtpConfirmationSheet") as DialogFragment
            // With WHATS_APP_OTP stored, the sheet offers WhatsApp as well as SMS.
            assertTrue(sheet.requireView().findViewById<View>(R.id.whatsapp_btn).visibility == View.VISIBLE)
            sheet.requireView().findViewById<View>(medium).performClick()
            idle()
            activity.startedActivity().assertVerification(loginAs, if (medium == R.id.sms_btn) "SMS" else "WHATSAPP")
        }
    }

    @Test
    fun agencyOpensTheRegistrationWithNumberAndDialingCode() {
        LoginActivity.isVitok = true
        val activity = enter("9876543210", "ALLOW_AGENCY_CREATION")
        // The registration screen starts right on the click, so no idle is needed before reading
        // the intent.
        activity.binding.createAgentBtn.performClick()
        val intent = activity.startedActivity()
        intent.opens(AgentRegistrationActivity::class.java)
        // The bare number and dialing code 91 go along as separate extras.
        assertEquals(listOf("9876543210", "91"), listOf(intent.getStringExtra("number"), intent.getStringExtra("countryCode")))
    }
}
