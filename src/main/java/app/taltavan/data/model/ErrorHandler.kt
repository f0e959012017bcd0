/*
 * Turns a failed Retrofit response's error body into an ApiError; the reason is null whenever
 * there is nothing usable to read.
 */
package app.taltavan.data.model

import com.google.gson.Gson
import retrofit2.Response

data class ApiError(val reason: String? = null)

object ErrorHandler {
    /** The reason from the server's error body, or an empty ApiError when it has none. */
    fun parseError(response: Response<*>): ApiError = try {
        // The body is consumed here and cannot be read again. A body {"reason":"x"} gives
        // ApiError("x"). No body passes null to Gson, which returns null, so ApiError() is used.
        // Malformed JSON throws and lands in the catch.
        Gson().fromJson(response.errorBody()?.string(), ApiError::class.java) ?: ApiError()
    } catch (e: Exception) {
        ApiError()
    }
}
