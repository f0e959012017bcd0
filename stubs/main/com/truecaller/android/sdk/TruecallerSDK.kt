/*
 * Stand-in for the Truecaller SDK (a sign-in service, not served here): only the members the login
 * screen calls. Truecaller is never usable here, so no profile is ever shared.
 */
package com.truecaller.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity

interface ITrueCallback {
    fun onSuccessProfileShared(trueProfile: TrueProfile)
    fun onFailureProfileShared(trueError: TrueError)
    fun onVerificationRequired(trueError: TrueError?)
}

class TrueProfile(val payload: String, val signature: String, val signatureAlgorithm: String)

class TrueError(val errorType: Int)

class TruecallerSdkScope private constructor(val callback: ITrueCallback) {
    class Builder(context: Context, private val callback: ITrueCallback) {
        /**
         * The stub ignores every option and keeps only the callback, whereas the Truecaller SDK's
         * builder applies these settings to its consent screen.
         */
        fun consentMode(mode: Int) = this
        fun buttonColor(color: Int) = this
        fun buttonTextColor(color: Int) = this
        fun loginTextPrefix(prefix: Int) = this
        fun loginTextSuffix(suffix: Int) = this
        fun ctaTextPrefix(prefix: Int) = this
        fun buttonShapeOptions(options: Int) = this
        fun privacyPolicyUrl(url: String) = this
        fun termsOfServiceUrl(url: String) = this
        fun footerType(type: Int) = this
        fun consentTitleOption(option: Int) = this
        fun sdkOptions(options: Int) = this
        fun build() = TruecallerSdkScope(callback)
    }
}

class TruecallerSDK private constructor(private val scope: TruecallerSdkScope) {
    /** The Truecaller app is not on this device. */
    val isUsable: Boolean get() = false

    fun getUserProfile(activity: FragmentActivity) {
        throw IllegalStateException("Truecaller is not available")
    }

    fun onActivityResultObtained(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        false

    companion object {
        private var instance: TruecallerSDK? = null

        @JvmStatic
        fun init(scope: TruecallerSdkScope) {
            instance = TruecallerSDK(scope)
        }

        @JvmStatic
        fun getInstance(): TruecallerSDK = instance ?: throw RuntimeException("TruecallerSDK is not initialised")

        @JvmStatic
        fun clear() {
            instance = null
        }
    }
}
