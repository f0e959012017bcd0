/*
 * The request and answer bodies of the login calls in ApiService, plus the bus event that carries
 * a pushed login code. LoginDeviceIdModel has room for both the requestId an OtpModelV1 carries
 * and the gcmCode a LoginCodeReceivedEvent carries.
 */
package app.taltavan.data.model

import android.content.Context
import app.taltavan.common.utils.sharedpref.SharedPref
import com.google.gson.Gson

/**
 * All fields are var with null defaults, so a LoginModel can be built empty and filled step by
 * step; Gson leaves null fields out of the JSON by default.
 */
data class LoginModel(
    var algorithm: String? = null,
    var payload: String? = null,
    var signature: String? = null,
    var gcmId: String? = null,
    var refererRequest: RefererRequest? = null
)

data class LoginDeviceIdModel(
    val deviceId: String,
    val gcmId: String,
    val gcmCode: String,
    val requestId: String,
    val refererRequest: RefererRequest?
)

data class LoginResponse(
    val id: Long,
    val authToken: String,
    val streamer: Boolean,
    val isEmpty: Boolean,
    val newUser: Boolean
)

data class OtpModelV1(val requestId: String)

/**
 * Built only when a push carries both values non-empty (see FirebaseNotificationService), then
 * sent on RxBus.
 */
data class LoginCodeReceivedEvent(val requestId: String, val gcmCode: String)

/** The install attribution, stored as JSON under ATTRIBUTION. */
data class RefererRequest(val referrer: String?) {
    companion object {
        /**
         * Returns null when ATTRIBUTION is absent, because Gson maps a null string to null. Stored
         * text that is not valid JSON makes fromJson throw.
         */
        fun getAttributionModelFromJson(context: Context): RefererRequest? =
            Gson().fromJson(SharedPref.getString(context, "ATTRIBUTION"), RefererRequest::class.java)
    }
}
