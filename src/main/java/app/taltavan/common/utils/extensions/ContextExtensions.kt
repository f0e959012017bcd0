/*
 * Context helpers: a connectivity check through the deprecated
 * ConnectivityManager.activeNetworkInfo, and a short toast.
 */
package app.taltavan.common.utils.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

@Suppress("DEPRECATION")
fun Context.isConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network gives null, which counts as not connected.
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
