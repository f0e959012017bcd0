/*
 * A runnable check of the login screen's layout. print walks the view tree depth-first and writes
 * one line per visible text or hint.
 */
package app.taltavan

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.taltavan.stubs.LoginServer
import app.taltavan.ui.login.app
import app.taltavan.ui.login.launchLogin
import com.google.android.material.textfield.TextInputLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (see README): starts the server stand-in, opens the launcher screen under Robolectric
 * with the stored flags named in -Dflags set to true, and prints each visible control with its
 * text or hint.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun start() {
        // LoginServer listens at api_base_url, so the app's Retrofit calls reach it.
        val server = LoginServer.start(app.getString(R.string.api_base_url))
        // -Dflags=A,B gives ["A", "B"]. An unset or empty property gives an empty list, because
        // splitting "" yields one blank entry that the filter drops.
        val flags = System.getProperty("flags", "").split(",").filter { it.isNotBlank() }
        val activity = launchLogin(*flags.toTypedArray()).get()
        println("== ${activity.javaClass.simpleName}, stored flags: $flags")
        print(activity.window.decorView)
        server.stop()
    }

    private fun print(view: View) {
        // A hidden view hides its whole subtree, so none of its children print.
        if (view.visibility != View.VISIBLE) return
        val name = view.javaClass.simpleName
        when (view) {
            is TextInputLayout -> println("$name: hint \"${view.hint}\"")
            is TextView -> if (view.text.isNotEmpty()) println("$name: \"${view.text}\"")
        }
        // Not descending into a TextInputLayout keeps its inner EditText from printing a second
        // line.
        if (view is ViewGroup && view !is TextInputLayout) {
            for (i in 0 until view.childCount) print(view.getChildAt(i))
        }
    }
}
