/*
 * Checks which country LoginActivity selects and the length limits it keeps. limits reads the
 * private maxMobileNumberLength and minMobileNumberLength by reflection as [max, min].
 * filterLength reads the input's LengthFilter. pick drives the real country sheet, so the activity
 * receives the choice through its listener.
 */
package app.taltavan.ui.login

import android.text.InputFilter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import app.taltavan.App
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The country from the cached IP details, the country sheet, and the length rules. */
@RunWith(RobolectricTestRunner::class)
class CountryTest {

    /**
     * getInt throws unless both are Int fields declared on LoginActivity itself; the list is
     * always max first, then min.
     */
    private fun LoginActivity.limits() = listOf("maxMobileNumberLength", "minMobileNumberLength").map {
        LoginActivity::class.java.getDeclaredField(it).apply { isAccessible = true }.getInt(this)
    }

    /**
     * single() fails the test unless the input has exactly one filter.
     */
    private fun LoginActivity.filterLength() = (binding.customerId.filters.single() as InputFilter.LengthFilter).max

    private fun LoginActivity.pick(country: CountryModel) {
        // Tapping the country-code view is what opens the sheet; idle lets the fragment
        // transaction run.
        binding.countryCodeView.root.performClick()
        idle()
        val sheet = supportFragmentManager.findFragmentByTag("CountrySelectionBottomSheet") as DialogFragment
        val list = sheet.requireView() as ListView
        // The sheet lists a copy of App.countryList in the same order, so a country's index in the
        // list is its row. indexOf uses data class equality over every field.
        val position = App.countryList.indexOf(country)
        list.performItemClick(list.getChildAt(position), position, position.toLong())
        idle()
        // The sheet must close itself after a pick.
        assertNull(supportFragmentManager.findFragmentByTag("CountrySelectionBottomSheet"))
    }

    @Test
    fun cachedIpDetailsPreselectTheCountry() {
        var activity = launchLogin("OTP_LOGIN").get()
        // With only the OTP_LOGIN flag and no IP_DETAILS stored, +91 is selected with limits max
        // 17 and min 4.
        assertEquals("+91", activity.binding.countryCodeView.tvCode.text.toString())
        assertEquals(listOf(17, 4), activity.limits())

        // The cached country code here is lower case, yet +49 is expected, with limits 11 and 10
        // and the filter capped at 11.
        SharedPref.setString(app, "IP_DETAILS", """{"countryCode":"de"}""")
        activity = launchLogin().get()
        assertEquals("+49", activity.binding.countryCodeView.tvCode.text.toString())
        assertEquals(listOf(11, 10), activity.limits())
        assertEquals(11, activity.filterLength())
    }

    @Test
    fun pickingACountryInTheSheetAppliesItsCodeAndLength() {
        val activity = launchLogin("OTP_LOGIN").get()
        // first() throws if the country list has no AE row.
        activity.pick(App.countryList.first { it.code2Digit == "AE" })
        assertEquals("+971", activity.binding.countryCodeView.tvCode.text.toString())
        assertEquals(9, activity.filterLength())
    }

    @Test
    fun lengthLimitsAreClampedAsDocumented() {
        val activity = launchLogin("OTP_LOGIN").get()
        // Each country is paired with the [max, min] the activity must end up with. (20, 8) gives
        // (17, 8), so max is capped at 17. (9, 12) gives (9, 4), so a min above max drops to 4.
        // India's (12, 4) gives (10, 10).
        val cases = mapOf(
            CountryModel("IN", "India", "+91", null, 12, 4) to listOf(10, 10),
            CountryModel("XA", "Wide", "+800", null, 20, 8) to listOf(17, 8),
            CountryModel("XB", "Narrow", "+801", null, 9, 12) to listOf(9, 4)
        )
        // Added to the shared list before any pick, so each newly opened sheet includes them.
        App.countryList.addAll(cases.keys)
        for ((country, limits) in cases) {
            // Each pick opens a new sheet, and both the limits and the filter are checked after
            // every one, so each country must override the one picked before it.
            activity.pick(country)
            assertEquals(limits, activity.limits())
            assertEquals(limits[0], activity.filterLength())
        }
    }
}
