/*
 * Stand-ins for the app's analytics and ad attribution helpers: those services are not rebuilt
 * here, so events are only logged.
 */
package app.taltavan.common.utils.helper_functions

import android.content.Context
import timber.log.Timber

object AnalyticsHelper {
    fun sendEvent(event: String, context: Context, once: Boolean) {
        Timber.d("analytics event %s (once: %s)", event, once)
    }
}

object TiktokAnalyticsHelper {
    fun setTikTokIdentity(externalId: String, email: String?) {
        Timber.d("tiktok identity %s", externalId)
    }
}
