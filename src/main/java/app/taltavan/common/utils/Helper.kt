/*
 * Small static helpers used by the screens: hiding the keyboard, checking a phone number, reading
 * the device id, signing out and showing the no-network message. signOut removes the session keys
 * that a login stores, then restarts the task at the screen it is given.
 */
package app.taltavan.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.taltavan.R
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.sharedpref.SharedPref
import timber.log.Timber

object Helper {

    fun hideSoftKeyboard(activity: Activity) {
        // With nothing focused, a new unattached View is used instead; its window token is null,
        // so no keyboard is hidden.
        val view = activity.currentFocus ?: View(activity)
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Uses Android's loose Patterns.PHONE, and matches() needs the whole string to fit. So "+12
     * 345-678" passes, while the same text with a letter on the end fails.
     */
    fun isValidPhoneNumber(phoneNumber: String): Boolean = Patterns.PHONE.matcher(phoneNumber).matches()

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** Clears the stored session and opens target as a new task. */
    fun signOut(activity: Activity, target: Class<*>) {
        for (key in listOf("ACCOUNT_ID", "AUTH_TOKEN", "USER_ROLE", "LOGIN_RESPONSE")) {
            // A null value removes the key (see SharedPref.setString), so later reads of these
            // keys return null.
            SharedPref.setString(activity, key, null)
        }
        // Stored as false rather than removed, so a read with a default of true still sees false.
        SharedPref.setBoolean(activity, "USER_DETAILS_AVAILABLE", false)
        val intent = Intent(activity, target)
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task, so Back cannot
        // return to a signed-in screen; finish() then closes the caller as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    fun noNetworkToast(context: Context, t: Throwable) {
        // Logs the throwable, then shows the same not_connected text whatever the cause was.
        Timber.e(t)
        context.toast(context.getString(R.string.not_connected))
    }
}
