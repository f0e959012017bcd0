/*
 * Launches the login screen with different stored flags and flavour switches, then checks which
 * views are visible, the hint text and the length limit on the number field. Each test stores its
 * flags through launchLogin before the activity starts. The flavour switches are static fields on
 * LoginActivity, so resetFlavour clears them after every test to keep them out of the next one.
 * The last test covers back navigation, and checks that destroying the screen empties
 * App.countryList.
 */
package app.taltavan.ui.login

import app.taltavan.App
import app.taltavan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stored flags and flavour flags decide what the screen shows; back and destroy. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {

    @After
    fun resetFlavour() {
        LoginActivity.isVitok = false
        LoginActivity.isNewUIApp = false
    }

    /**
     * single() fails unless exactly one filter is set, and the cast fails unless that filter is a
     * LengthFilter.
     */
    private fun maxLength(activity: LoginActivity) =
        (activity.binding.customerId.filters.single() as android.text.InputFilter.LengthFilter).max

    @Test
    fun storedFlagsDecideTheControls() {
        // With no flags stored, only the login panel and the terms box show; there is no number
        // input and no login button.
        launchLogin().get().binding.apply {
            assertFalse(inputParent.shown || userLoginButtons.shown || googleLoginBtn.shown || fastLoginBtn.shown)
            assertFalse(lineView.shown || trueCallerLoginBtn.shown || createAgentBtn.shown)
            assertTrue(loginParent.shown && termsCheckbox.shown)
        }
    }

    @Test
    fun otpLoginShowsTheNumberAndTheSmsButton() {
        val activity = launchLogin("OTP_LOGIN").get()
        activity.binding.apply {
            assertTrue(inputParent.shown && countryCodeView.root.shown && userLoginButtons.shown && loginBtn.shown)
            assertFalse(loginBtnWhatsapp.shown || googleLoginBtn.shown || ccpPhone.shown)
            assertEquals(activity.getString(R.string.phone_number), phoneHint.hint)
        }
        // The OTP number field allows 17 characters, while the IS_LIVE and Vitok cases below allow
        // 10.
        assertEquals(17, maxLength(activity))
    }

    @Test
    fun otpAndWhatsAppShowBothButtons() {
        launchLogin("OTP_LOGIN", "WHATS_APP_OTP").get().binding.apply {
            assertTrue(userLoginButtons.shown && loginBtn.shown && loginBtnWhatsapp.shown)
        }
    }

    @Test
    fun googleAndDeviceLoginShowTheirButtons() {
        launchLogin("GOOGLE_LOGIN", "DEVICE_LOGIN").get().binding.apply {
            assertTrue(googleLoginBtn.shown && fastLoginBtn.shown)
            assertFalse(inputParent.shown || userLoginButtons.shown || lineView.shown)
        }
    }

    @Test
    fun nonLiveNumbersShowOnlyTheNumberLogin() {
        // IS_LIVE hides device login even though DEVICE_LOGIN is stored, and it also hides the
        // country view and the Google button.
        val activity = launchLogin("IS_LIVE", "DEVICE_LOGIN").get()
        activity.binding.apply {
            assertTrue(inputParent.shown && userLoginButtons.shown)
            assertFalse(countryCodeView.root.shown || fastLoginBtn.shown || googleLoginBtn.shown || lineView.shown)
        }
        assertEquals(10, maxLength(activity))
    }

    @Test
    fun vitokFlavourShowsStreamerAndAgentLogin() {
        // Set before launch so the screen is built for this flavour; resetFlavour clears it
        // afterwards.
        LoginActivity.isVitok = true
        val activity = launchLogin("OTP_LOGIN", "ALLOW_AGENCY_CREATION").get()
        activity.binding.apply {
            assertTrue(vitokLoginParent.shown && createAgentBtn.shown)
            assertFalse(userLoginButtons.shown || loginParent.shown || termsCheckbox.shown || countryCodeView.root.shown)
            assertEquals(activity.getString(R.string.mobile_hint), phoneHint.hint)
        }
        assertEquals(10, maxLength(activity))
    }

    @Test
    fun newUiFlavourShowsNameFooterAndWhiteTint() {
        LoginActivity.isNewUIApp = true
        val activity = launchLogin().get()
        activity.binding.apply {
            assertTrue(appNameTv.shown && newAppFooterView.root.shown)
            // The checkbox tint must resolve to the app's white colour.
            assertEquals(activity.getColor(R.color.white), termsCheckbox.buttonTintList!!.defaultColor)
        }
    }

    @Test
    fun backFinishesAndDestroyClearsTheCountryList() {
        val controller = launchLogin("OTP_LOGIN")
        // An OTP screen that is alive has a filled App.countryList.
        assertTrue(App.countryList.isNotEmpty())
        // Back goes through the dispatcher, and the screen must finish on it.
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        assertTrue(App.countryList.isEmpty())
        // A screen launched with no flags must also be destroyed without error.
        launchLogin().destroy()
    }
}
