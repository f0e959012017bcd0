/*
 * Every read and write goes to the one private preferences file named app.taltavan, so any Context
 * in the app sees the same values.
 */
package app.taltavan.common.utils.sharedpref

import android.content.Context
import android.content.SharedPreferences

/** The app's stored settings and session. A null value removes the key. */
object SharedPref {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("app.taltavan", Context.MODE_PRIVATE)

    /**
     * The default is returned only when the key is absent; a stored false stays false.
     */
    fun getBoolean(context: Context, key: String, default: Boolean = false): Boolean =
        prefs(context).getBoolean(key, default)

    /**
     * Null when the key is absent or has been removed.
     */
    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun setBoolean(context: Context, key: String, value: Boolean) {
        // apply() updates memory at once and writes the file in the background, so a read right
        // after sees the new value.
        prefs(context).edit().putBoolean(key, value).apply()
    }

    fun setString(context: Context, key: String, value: String?) {
        // Android's putString with a null value removes the key instead of storing a null.
        prefs(context).edit().putString(key, value).apply()
    }
}
