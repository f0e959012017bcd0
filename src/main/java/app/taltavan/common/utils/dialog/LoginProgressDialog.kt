/*
 * Wraps one platform ProgressDialog that shows the fast_login string; showProgressFastLogin and
 * dismiss both act on that same dialog.
 */
package app.taltavan.common.utils.dialog

import android.app.ProgressDialog
import android.content.Context
import app.taltavan.R

@Suppress("DEPRECATION")
class LoginProgressDialog(context: Context) {
    private val dialog = ProgressDialog(context).apply {
        setMessage(context.getString(R.string.fast_login))
        // Not cancelable, so Back or a tap outside will not close it; only dismiss does.
        setCancelable(false)
    }

    fun showProgressFastLogin() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
