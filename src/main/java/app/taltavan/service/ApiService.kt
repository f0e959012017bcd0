/*
 * Declares the login endpoints as Retrofit calls and builds the client that serves them. Each
 * method only describes a POST; nothing is sent until the returned Call is executed or enqueued.
 * Gson converts the bodies to and from the model classes.
 */
package app.taltavan.service

import android.content.Context
import androidx.core.content.ContextCompat
import app.taltavan.R
import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("auth/truecaller")
    fun validateWithTrueCaller(@Body loginModel: LoginModel): Call<LoginResponse>

    @POST("auth/google")
    fun validateWithGoogle(@Body loginModel: LoginModel): Call<LoginResponse>

    /**
     * Both device endpoints take the same LoginDeviceIdModel and return a LoginResponse; only the
     * path differs.
     */
    @POST("auth/device")
    fun validateWithDeviceId(@Body loginDeviceIdModel: LoginDeviceIdModel): Call<LoginResponse>

    @POST("auth/v1/device")
    fun validateWithDeviceIdv1(@Body loginDeviceIdModel: LoginDeviceIdModel): Call<LoginResponse>

    /**
     * gcmId goes in the query string, not in a body; the OtpModelV1 answer carries the requestId.
     */
    @POST("auth/gcm-code")
    fun sendGcmCode(@Query("gcmId") gcmId: String): Call<OtpModelV1>
}

object RetrofitInstance {
    /** The server's address is the setting api_base_url; callbacks run on the main thread. */
    fun getLoginService(context: Context): ApiService = Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(ContextCompat.getMainExecutor(context))
        .build()
        .create(ApiService::class.java)
}
