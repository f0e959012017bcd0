/*
 * Connects Firebase Cloud Messaging to the app. A push that holds a login code becomes a
 * LoginCodeReceivedEvent on the App's RxBus. The push token is kept in SharedPref under FCM_TOKEN
 * for getToken to read. The event reaches only the subscribers present when the push arrives.
 */
package app.taltavan.service

import android.content.Context
import app.taltavan.App
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.LoginCodeReceivedEvent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import timber.log.Timber

class FirebaseNotificationService : FirebaseMessagingService() {

    /** A login code push carries requestId and gcmCode; it is handed to the screen on the bus. */
    override fun onMessageReceived(message: RemoteMessage) {
        val requestId = message.data["requestId"]
        val gcmCode = message.data["gcmCode"]
        // A push missing either value, or with one of them empty, is dropped silently.
        if (!requestId.isNullOrEmpty() && !gcmCode.isNullOrEmpty()) {
            (application as App).rxBus.send(LoginCodeReceivedEvent(requestId, gcmCode))
        }
    }

    override fun onNewToken(token: String) {
        // Firebase calls this whenever the token changes; the newest token replaces the stored
        // value.
        SharedPref.setString(this, FCM_TOKEN, token)
    }

    companion object {
        private const val FCM_TOKEN = "FCM_TOKEN"

        /** Asks Firebase for the push token; without Firebase the stored token stays as it is. */
        fun fetchFCMToken(context: Context) {
            try {
                // The success listener runs later, so a getToken call right after this may still
                // return the old token or an empty string. A failed task leaves the stored token
                // unchanged.
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    SharedPref.setString(context, FCM_TOKEN, token)
                }
            } catch (e: Exception) {
                // getInstance throws when Firebase is not initialised; the error is only logged.
                Timber.e(e)
            }
        }

        /**
         * An empty string when no token has been stored yet.
         */
        fun getToken(context: Context): String = SharedPref.getString(context, FCM_TOKEN) ?: ""
    }
}
