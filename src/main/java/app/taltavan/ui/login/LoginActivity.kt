/*
 * Runs the sign-in screen. It reads feature flags from SharedPref to decide which login routes to
 * show: phone OTP by SMS or WHATSAPP, Google, device fast login, Truecaller, and streamer or agent
 * logins when isVitok. Phone routes pass the number and dialing code to PhoneVerificationActivity,
 * while the Google, Truecaller and device routes call ApiService and send every successful
 * response through loginResponse, which stores the session and moves on. Fast login has two steps:
 * sendGcmCode gets a requestId, then a matching LoginCodeReceivedEvent on RxBus supplies the
 * gcmCode for initiateLoginWithDeviceIdv1. The chosen country sets the dialing code and the length
 * limits used by the input filter and by phone-number-hint autofill.
 */
package app.taltavan.ui.login

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

import app.taltavan.App
import app.taltavan.R
import app.taltavan.common.utils.Constants
import app.taltavan.common.utils.Helper
import app.taltavan.common.utils.OnDelayClickListener
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.dialog.LoginProgressDialog
import app.taltavan.common.utils.extensions.isConnected
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.common.utils.helper_functions.TiktokAnalyticsHelper
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.data.model.ErrorHandler
import app.taltavan.data.model.IPModel
import app.taltavan.data.model.LoginCodeReceivedEvent
import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import app.taltavan.data.model.RefererRequest
import app.taltavan.databinding.ActivityLoginBinding
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.service.RetrofitInstance
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.bottomsheet.CountrySelectionBottomSheet
import app.taltavan.ui.bottomsheet.OtpConfirmationSheet
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.onboarding.OnboardActivity
import app.taltavan.ui.user.UserRegistrationActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope

import dagger.hilt.android.AndroidEntryPoint

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Objects

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity(), CountrySelectionBottomSheet.BottomSheetDialogListener {

    /**
     * Used for the Truecaller, Google and device-id validation calls; sendGcmCode uses
     * RetrofitInstance.getLoginService instead.
     */
    @Inject
    lateinit var apiService: ApiService

    /**
     * Read only by setCountryCodeFromIP, which reloads App.countryList from the country table when
     * that shared list is empty.
     */
    @Inject
    lateinit var localDB: LocalDB
    /**
     * Holds the RxBus subscription made in loginCodeObservers. It is disposed before a new
     * subscription is made and again in onDestroy, so at most one subscription from this activity
     * stays active.
     */
    private var disposable: Disposable? = null
    /**
     * Set in fetchLoginMethods from the OTP_LOGIN preference. The SMS button's delayed runnable
     * reads it at click time to decide whether to open the verification screen.
     */
    private var isOTPLogin = false
    /**
     * Read from the WHATS_APP_OTP preference. It gates the WHATSAPP button and is also passed to
     * OtpConfirmationSheet in vitokLogin.
     */
    private var isWhatsAppLogin = false
    /**
     * True only when the INTERNATIONAL_STREAMERS_ENABLED preference is set and isVitok holds. It
     * then shows the country picker for isVitok and lets setPhoneNumberLengthFilter use the
     * country's maximum length instead of the fixed 10.
     */
    private var internationalStreamerEnabled = false
    private var isGoogleLogin = false
    private var isDeviceLogin = false
    /**
     * Read from FIREBASE_OTP. It controls ccpPhone visibility and which hint showHint picks.
     */
    private var firebaseOtp = false
    /**
     * Gates Truecaller setup in loginWithTrueCaller and the Truecaller button's visibility in
     * fetchLoginMethods.
     */
    private var isTrueCallerLogin = false

    /**
     * Built in loginInfo. After each Google validation response, signOutGsc signs this client out.
     */
    var gsc: GoogleSignInClient? = null

    @Inject
    lateinit var rxBus: RxBus
    /**
     * A new dialog is created on each sendGcmCode call. It is dismissed when a matching login code
     * arrives, when the code request fails, or in onDestroy.
     */
    internal var loginProgressDialog: LoginProgressDialog? = null

    /**
     * Cleared at the start of sendGcmCode and filled from its response. A LoginCodeReceivedEvent
     * is used only when its requestId equals this value.
     */
    var requestId = ""
    /**
     * Filled from the matching event. initiateLoginWithDeviceIdv1 clears it on any failed login,
     * so the next fast login tap asks for a fresh code.
     */
    var gcmCode = ""
    /**
     * Republishes requestId once sendGcmCode's response arrives, so events that came in before
     * that can still be matched.
     */
    private val requestIdLiveData = MutableLiveData<String>()
    /**
     * Holds the IS_LIVE preference and is read first in onCreate. When true, the screen shows only
     * the phone input and uses startNonLiveFlow's stricter checks.
     */
    var isNotLive = false
    /**
     * Defaults apply until a country is applied from IP details or the picker. Until then the
     * number may be 4 to 17 digits long even for IN, because the 10/10 rule is applied only inside
     * setPhoneNumberLength.
     */
    private var selectedCountryCode = "+91"
    private var maxMobileNumberLength = 17
    private var minMobileNumberLength = 4
    private var selectedCountryCode2Digit = "IN"

    /**
     * Built once and reused for every hint request in requestPhoneNumberHint.
     */
    val request: GetPhoneNumberHintIntentRequest = GetPhoneNumberHintIntentRequest.builder().build()

    /**
     * lazy so the libphonenumber singleton is fetched only when the hint result or a validation
     * first needs it.
     */
    private val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }
    /**
     * Registered as a field initializer because an AndroidX result launcher must be registered
     * before the activity reaches STARTED. It receives the number the user picked in the hint
     * dialog. A cancelled or empty result changes nothing.
     */
    private val phoneNumberHintIntentResultLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK && result.data != null) {
                // getPhoneNumberFromIntent can throw. Any failure is only logged and leaves the
                // input field unchanged.
                try {
                    val phoneNumberFromIntent = Identity.getSignInClient(this)
                        .getPhoneNumberFromIntent(result.data)

                    // When min equals max, as with IN at 10/10, only the last N characters are
                    // kept. For example, "+911234567890" becomes "1234567890".
                    if (maxMobileNumberLength == minMobileNumberLength) {
                        val filteredPhoneNumber =
                            phoneNumberFromIntent.takeLast(minMobileNumberLength)
                        Timber.d("PHONE_NUMBER: filteredPhoneNumber: $filteredPhoneNumber")
                        binding.customerId.setText(filteredPhoneNumber)
                    } else {
                        // Otherwise the number must be valid for the selected region.
                        // libphonenumber then strips the country code: "+447700900123" with region
                        // GB gives a nationalNumber of 7700900123.
                        if (validatePhoneNumber(phoneNumberFromIntent, selectedCountryCode2Digit)) {
                            val phoneNumber = phoneNumberUtil.parse(
                                phoneNumberFromIntent,
                                selectedCountryCode2Digit
                            )
                            val filteredNumber = phoneNumber.nationalNumber.toString()
                            binding.customerId.setText(filteredNumber)
                        } else {
                            // The number is not valid for the selected country
                            toast("Autofill not working, Please enter your number manually.")
                        }
                    }
                } catch (e: Exception) {
                    Timber.d("Phone Number Hint failed to launch:: ${e.message}")
                }
            }
        }

    /**
     * Shows the create-agent button only when the ALLOW_AGENCY_CREATION preference is true and
     * isVitok holds. In every other case it stays GONE.
     */
    private fun handleAgencyCreationButton() {
        val allowAgencyCreation = SharedPref.getBoolean(this, "ALLOW_AGENCY_CREATION", false)
        binding.createAgentBtn.visibility = if (allowAgencyCreation && isVitok) View.VISIBLE else View.GONE
    }

    /**
     * Works in two stages. The Play services task yields a PendingIntent, which is launched
     * through phoneNumberHintIntentResultLauncher, and that launcher handles the result. Failure
     * at either stage is only logged, so the user types the number by hand.
     */
    private fun requestPhoneNumberHint() {
        val phoneNumberHintIntent = Identity.getSignInClient(this)
            .getPhoneNumberHintIntent(request)

        phoneNumberHintIntent
            .addOnSuccessListener { pendingIntent ->
                try {
                    phoneNumberHintIntentResultLauncher.launch(IntentSenderRequest.Builder(pendingIntent).build())
                } catch (e: Exception) {
                    Timber.d("Launching the PendingIntent failed")
                }
            }
            .addOnFailureListener { exception ->
                Timber.d("Phone Number Hint failed : ${exception.message}")
            }
    }

    // Checks whether the phone number is valid for the given region
    private fun validatePhoneNumber(
        phoneNumberString: String,
        selectedCountryCode2Digit: String
    ): Boolean {
        // Returns false when parsing throws, for example for letters or a string too short to
        // parse, so callers need only check the Boolean. The region is uppercased before parsing.
        return try {
            val phoneNumber = phoneNumberUtil.parse(
                phoneNumberString,
                selectedCountryCode2Digit.uppercase()
            )
            phoneNumberUtil.isValidNumber(phoneNumber)
        } catch (e: Exception) {
            Timber.e(e, "NumberParseException occurred while validating phone number: $phoneNumberString")
            false
        }
    }

    /**
     * Call order matters. isNotLive must be read before the methods that branch on it, and
     * manageLoginFlow runs after fetchLoginMethods, so its visibility settings for
     * userLoginButtons win.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isNotLive = SharedPref.getBoolean(this, "IS_LIVE")
        handleAgencyCreationButton()
        // Starts a coroutine that finishes later. When it finds a country, it overwrites the
        // country code and length limits set by the synchronous calls below.
        setCountryCodeFromIP()
        onClicks()
        manageCheckBoxColorTnC()
        fetchLoginMethods()
        // Requested early. sendGcmCode asks again if getToken still returns an empty string when
        // fast login is tapped.
        FirebaseNotificationService.fetchFCMToken(this)
        showNewAppUI()
        loginInfo()
        loginFlow()
        manageLoginFlow()
        // Subscribes last, after the views are set. Login codes can only arrive after sendGcmCode,
        // which a button tap starts.
        loginCodeObservers()
    }

    /**
     * Runs on lifecycleScope, so it stops if the activity is destroyed. It fills the shared
     * country list from the database when needed, parses the IP_DETAILS JSON, and matches its
     * countryCode against code2Digit, ignoring case. A missing preference, an unknown country or
     * malformed JSON leaves the defaults in place; parse errors are only logged.
     */
    private fun setCountryCodeFromIP() {
        lifecycleScope.launch {
            try {
                // App.countryList is shared and onDestroy clears it, so each new LoginActivity
                // reloads it here. An empty table leaves the list empty and no country can match.
                if (App.countryList.isEmpty()) {
                    val countryListFromDb = localDB.countryDao().allCountry()
                    if (countryListFromDb.isNotEmpty()) {
                        App.countryList.clear()
                        App.countryList.addAll(countryListFromDb)
                    }
                }

                val ipModelString = SharedPref.getString(this@LoginActivity, "IP_DETAILS")
                // Gson returns null for a null string, which the let below skips.
                val ipModel = Gson().fromJson(ipModelString, IPModel::class.java)

                ipModel?.let { ipModel ->
                    ipModel.countryCode.let { countryCode ->
                        val model =
                            App.countryList.firstOrNull { it.code2Digit.equals(countryCode, ignoreCase = true) }

                        model?.let {
                            binding.countryCodeView.tvCode.text = it.dialingCode
                            selectedCountryCode = it.dialingCode
                            // Set before setPhoneNumberLength because that method checks
                            // selectedCountryCode2Digit against "IN" to apply the fixed 10-digit
                            // rule.
                            selectedCountryCode2Digit = it.code2Digit
                            setPhoneNumberLength(it.maxMobileNumberLength, it.minMobileNumberLength)
                            // The query returns after fetchLoginMethods applied the filter, so it is
                            // applied again for the new maximum.
                            setPhoneNumberLengthFilter()

                            // Both callbacks return false, so Glide still shows the loaded image
                            // or its failure handling. A failed flag load is only logged, and the
                            // country code stays applied.
                            Glide.with(this@LoginActivity).load(it.flagUrl)
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        Timber.e(e)
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        return false
                                    }
                                })
                                .into(binding.countryCodeView.ivFlag)
                        }
                    }
                }

            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Hides the country picker when isNotLive or isVitok. For isVitok, fetchLoginMethods later
     * shows it again when internationalStreamerEnabled is true.
     */
    private fun onClicks() {
        binding.countryCodeView.root.visibility =
            if (isNotLive || isVitok) View.GONE
            else View.VISIBLE

        binding.countryCodeView.root.setOnClickListener {
            openCountrySelectionBottomSheet()
        }
    }

    /**
     * Showing the sheet can throw, for example after the state is saved. Such errors are logged
     * and the picker simply does not open.
     */
    private fun openCountrySelectionBottomSheet() {
        try {
            val bottomSheet = CountrySelectionBottomSheet.newInstance()
            bottomSheet.setListener(this)
            bottomSheet.show(supportFragmentManager, "CountrySelectionBottomSheet")
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Uses a white tint when isNewUIApp or loginBgImageUsed is set, and colorPrimaryDark
     * otherwise.
     */
    private fun manageCheckBoxColorTnC() {
        val color =
            if (isNewUIApp || loginBgImageUsed)
                ContextCompat.getColor(this, R.color.white)
            else ContextCompat.getColor(this, R.color.colorPrimaryDark)
        binding.termsCheckbox.buttonTintList = ColorStateList.valueOf(color)
    }

    private fun loginCodeObservers() {
        // The device id is read once per subscription and reused for every login started by this
        // observer.
        val deviceId = Helper.getDeviceId(this)
        // Disposing the previous subscription first stops duplicate subscribers from starting the
        // same login twice.
        disposable?.dispose()
        disposable = rxBus.toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Events of other types on the shared bus are ignored.
                if (it is LoginCodeReceivedEvent) {
                    if (requestId.isNotEmpty()) {
                        Timber.e("requestId %s", requestId)
                        // An event with a different requestId or an empty gcmCode is dropped and
                        // does not wait for later ids.
                        if (it.requestId == requestId && it.gcmCode.isNotEmpty()) {
                            gcmCode = it.gcmCode
                            initiateLoginWithDeviceIdv1(deviceId, requestId, gcmCode)
                            loginProgressDialog?.dismiss()
                        }
                    } else {
                        // The event arrived before sendGcmCode's response set requestId. The login
                        // is deferred until requestIdLiveData emits a matching id, and then stores
                        // and uses the event's gcmCode. Each such event registers its own observer;
                        // the first match removes them all, so the code is sent once.
                        Timber.e("requestId empty")
                        requestIdLiveData.observe(this) { requestID ->
                            if (!requestID.isNullOrEmpty() && it.gcmCode.isNotEmpty()) {
                                if (requestID == it.requestId) {
                                    requestIdLiveData.removeObservers(this)
                                    gcmCode = it.gcmCode
                                    initiateLoginWithDeviceIdv1(deviceId, requestID, gcmCode)
                                    loginProgressDialog?.dismiss()
                                }
                            }
                        }
                    }
                }
            }, { throwable -> Timber.e(throwable) })
    }

    /**
     * Sets field visibility for each kind of app. For isVitok it stops after the country picker
     * and hint, so the Google, device and OTP flags stay false. For isNotLive it hides the fast,
     * Truecaller and divider views and shows only the input. Otherwise it reads the method
     * preferences and shows the matching buttons.
     */
    private fun fetchLoginMethods() {
        // Applied first with the current maximum. setCountryCodeFromIP and onBottomSheetDismissed
        // apply it again when the limits change.
        setPhoneNumberLengthFilter()
        firebaseOtp = SharedPref.getBoolean(this, "FIREBASE_OTP")
        isWhatsAppLogin = SharedPref.getBoolean(this, "WHATS_APP_OTP")
        internationalStreamerEnabled = SharedPref.getBoolean(this, "INTERNATIONAL_STREAMERS_ENABLED") && isVitok

        if (isVitok) {
            binding.countryCodeView.root.visibility =
                if (internationalStreamerEnabled) View.VISIBLE else View.GONE
            showHint()
            return
        }
        if (isNotLive) {
            binding.countryCodeView.root.visibility = View.GONE
            binding.inputParent.visibility = View.VISIBLE
            binding.fastLoginBtn.visibility = View.GONE
            binding.trueCallerLoginBtn.visibility = View.GONE
            binding.lineView.visibility = View.GONE
            return
        }


        isGoogleLogin = SharedPref.getBoolean(this, "GOOGLE_LOGIN") && !isVitok
        isDeviceLogin = SharedPref.getBoolean(this, "DEVICE_LOGIN") && !isVitok
        isOTPLogin = SharedPref.getBoolean(this, "OTP_LOGIN") && !isVitok

        // ccpPhone shows only when firebaseOtp is on for a live, non-isVitok screen.
        binding.ccpPhone.visibility = if (firebaseOtp && !isVitok && !isNotLive) View.VISIBLE else View.GONE

        showHint()

        // If neither phone route is enabled, the input and its buttons are hidden. If both are
        // enabled, both buttons show. If only one is enabled, the container shows with just that
        // button. For example, OTP_LOGIN true and WHATS_APP_OTP false hides loginBtnWhatsapp.
        if ((!isOTPLogin && !isWhatsAppLogin)) {
            binding.lineView.visibility = View.GONE
            binding.inputParent.visibility = View.GONE
            binding.userLoginButtons.visibility = View.GONE
        } else if (isOTPLogin && isWhatsAppLogin) {
            binding.loginBtn.visibility = View.VISIBLE
            binding.loginBtnWhatsapp.visibility = View.VISIBLE
        } else if (isOTPLogin) {
            binding.userLoginButtons.visibility = View.VISIBLE
            binding.loginBtn.visibility = View.VISIBLE
            binding.loginBtnWhatsapp.visibility = View.GONE
        } else if (isWhatsAppLogin) {
            binding.userLoginButtons.visibility = View.VISIBLE
            binding.loginBtn.visibility = View.GONE
            binding.loginBtnWhatsapp.visibility = View.VISIBLE
        } else {
            binding.userLoginButtons.visibility = View.GONE
        }

        // The Google button's visibility is set in both directions. The fast and Truecaller
        // buttons are only ever hidden here, so otherwise they keep their layout visibility.
        binding.googleLoginBtn.visibility = if (isGoogleLogin) View.VISIBLE else View.GONE
        if (!isDeviceLogin) binding.fastLoginBtn.visibility = View.GONE
        if (!isTrueCallerLogin) binding.trueCallerLoginBtn.visibility = View.GONE
        if (!isGoogleLogin && !isDeviceLogin && !isTrueCallerLogin) binding.lineView.visibility = View.GONE
        // Offers the phone number hint only where a phone input is used: every isVitok screen, or
        // a live screen with SMS or WHATSAPP login.
        if (isVitok || ((isWhatsAppLogin || isOTPLogin) && !isNotLive)) {
            requestPhoneNumberHint()
        }
    }

    /**
     * Picks the mobile_hint text only for isVitok with neither firebaseOtp nor international
     * streamers. In every other case it uses phone_number.
     */
    private fun showHint() {
        if (!firebaseOtp && !internationalStreamerEnabled && isVitok) {
            binding.phoneHint.hint = getString(R.string.mobile_hint)
        } else {
            binding.phoneHint.hint = getString(R.string.phone_number)
        }
    }

    /**
     * For isNotLive it shows the user buttons and hides the isVitok panel. For isVitok it shows
     * that panel and hides the user buttons, the main login panel and the terms checkbox.
     * Otherwise it changes nothing.
     */
    private fun manageLoginFlow() {
        if (isNotLive) {
            binding.userLoginButtons.visibility = View.VISIBLE
            binding.vitokLoginParent.visibility = View.GONE
        } else if (isVitok) {
            binding.userLoginButtons.visibility = View.GONE
            binding.vitokLoginParent.visibility = View.VISIBLE
            binding.loginParent.visibility = View.GONE
            binding.termsCheckbox.visibility = View.GONE
        }
    }

    /**
     * Sets up Truecaller before showing loginParent for apps that are not isVitok. manageLoginFlow
     * may hide it again afterwards.
     */
    private fun loginFlow() {
        loginWithTrueCaller()
        if (!isVitok) binding.loginParent.visibility = View.VISIBLE
    }

    /**
     * Runs only when isTrueCallerLogin and isNotLive are both true. On a shared profile it builds
     * a LoginModel from the signed payload, signature and algorithm plus the FCM token and
     * attribution, and sends it through initiateLoginFlow. The builder's numeric options are
     * passed to the SDK unchanged.
     */
    private fun loginWithTrueCaller() {
        if (isTrueCallerLogin && isNotLive) {
            val trueScope = TruecallerSdkScope.Builder(this, object : ITrueCallback {
                override fun onSuccessProfileShared(trueProfile: TrueProfile) {
                    val loginModel = LoginModel()
                    val attributionRequest = RefererRequest.getAttributionModelFromJson(this@LoginActivity)
                    val gcmId = FirebaseNotificationService.getToken(this@LoginActivity)
                    loginModel.apply {
                        algorithm = trueProfile.signatureAlgorithm
                        payload = trueProfile.payload
                        signature = trueProfile.signature
                        this.gcmId = gcmId
                        refererRequest = attributionRequest
                    }
                    initiateLoginFlow(loginModel)
                }

                override fun onFailureProfileShared(trueError: TrueError) {
                    Timber.e("onFailureProfileShared " + trueError.errorType)

                    this@LoginActivity.toast(getString(R.string.toast_verify_error))
                }

                override fun onVerificationRequired(trueError: TrueError?) {
                    Timber.e("onVerificationRequired ${trueError?.errorType}")
                }

            }) //get required scope instance by passing callbacks to the builder
                .consentMode(128)
                .buttonColor(Color.RED)
                .buttonTextColor(Color.WHITE)
                .loginTextPrefix(0)
                .loginTextSuffix(0)
                .ctaTextPrefix(0)
                .buttonShapeOptions(1024)
                .privacyPolicyUrl(SharedPref.getString(this, "PRIVACY_POLICY") ?: "")
                .termsOfServiceUrl(SharedPref.getString(this, "TERMS_AND_CONDITIONS") ?: "")
                .footerType(64)
                .consentTitleOption(0)
                .sdkOptions(16).build()

            // init must come before any getInstance call. The button below is shown only if the
            // SDK reports it can be used, and onDestroy releases the SDK.
            TruecallerSDK.init(trueScope)

            binding.trueCallerLoginBtn.visibility =
                if (!TruecallerSDK.getInstance().isUsable) View.GONE else View.VISIBLE
        }
    }

    /**
     * Wires every login button. The SMS, WHATSAPP, fast, Truecaller and Google buttons refuse to
     * proceed until the terms checkbox is ticked. The streamer, agent and create-agent buttons do
     * not check it, since the checkbox is hidden for isVitok.
     */
    private fun loginInfo() {
        binding.loginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    this@LoginActivity.toast("Please accept terms and conditions.")
                    return
                }
                if (this@LoginActivity.isConnected()) {
                    // On a non-live screen both phone buttons go to startNonLiveFlow, which
                    // validates the number and routes the result through loginOtpLauncher.
                    if (isNotLive) {
                        startNonLiveFlow()
                        return
                    }
                    // The live path checks only that the field is not empty. Length is limited
                    // only by the input filter.
                    val mobile = java.lang.String.valueOf(Objects.requireNonNull(binding.customerId.text))
                    if (TextUtils.isEmpty(mobile)) {
                        Toast.makeText(
                            this@LoginActivity,
                            "" + getString(R.string.toast_number_required),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {

                        Helper.hideSoftKeyboard(this@LoginActivity)
                        // The route runs 300 ms after the keyboard is hidden. isOTPLogin is read
                        // when the runnable runs, not when the button is clicked.
                        Handler(Looper.myLooper()!!).postDelayed({
                            if (isOTPLogin) {
                                // Passing true makes goToLoginScreenForUser use a plain
                                // startActivity, so no result from the verification screen comes
                                // back here.
                                goToLoginScreenForUser(mobile, Constants.SMS_TYPE.SMS, true)
                            } else {
                                this@LoginActivity.toast("Phone number login is not working")
                            }
                        }, 300)
                    }
                } else {
                    Toast.makeText(this@LoginActivity, getString(R.string.not_connected), Toast.LENGTH_SHORT).show()
                }
            }
        })
        binding.loginBtnWhatsapp.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    this@LoginActivity.toast("Please accept terms and conditions.")
                    return
                }
                if (this@LoginActivity.isConnected()) {
                    if (isNotLive) {
                        startNonLiveFlow()
                        return
                    }
                    val mobile = java.lang.String.valueOf(Objects.requireNonNull(binding.customerId.text))
                    if (TextUtils.isEmpty(mobile)) {
                        Toast.makeText(
                            this@LoginActivity,
                            "" + getString(R.string.toast_number_required),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {

                        Helper.hideSoftKeyboard(this@LoginActivity)
                        Handler(Looper.myLooper()!!).postDelayed({
                            if (isWhatsAppLogin) {
                                goToLoginScreenForUser(mobile, Constants.SMS_TYPE.WHATSAPP, true)
                            } else {
                                this@LoginActivity.toast("whatsapp login is not working")
                            }
                        }, 300)
                    }
                } else {
                    Toast.makeText(this@LoginActivity, getString(R.string.not_connected), Toast.LENGTH_SHORT).show()
                }
            }
        })
        binding.fastLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    this@LoginActivity.toast("Please accept terms and conditions.")
                    return
                }
                // Shows progress and requests a login code unless both requestId and gcmCode are
                // already held.
                initiateFastLogin()
            }
        })

        binding.trueCallerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    this@LoginActivity.toast("Please accept terms and conditions.")
                    return
                }
                // getUserProfile hands the flow to the SDK. Its result comes back through
                // onActivityResult and then to the ITrueCallback set up in loginWithTrueCaller.
                // Errors are shown as a toast with their message.
                if (TruecallerSDK.getInstance().isUsable) {
                    try {
                        TruecallerSDK.getInstance().getUserProfile(this@LoginActivity)
                    } catch (e: Exception) {
                        this@LoginActivity.toast(e.message ?: "")
                    }
                }
            }
        })

        // Build a GoogleSignInOptions object
        val options =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile()
                .requestIdToken(getString(R.string.default_web_client_id)).build()
        // The options ask for the email, the profile and an ID token for the server client id.
        // validateWithGoogle receives that token as the payload.
        gsc = GoogleSignIn.getClient(this, options)
        binding.googleLoginBtn.setOnClickListener { v: View? ->
            if (!binding.termsCheckbox.isChecked) {
                this@LoginActivity.toast("Please accept terms and conditions.")
                return@setOnClickListener
            }
            try {
                // The button is disabled before launching, so repeated taps cannot start two
                // sign-ins. It is enabled again on a launch error, on a sign-in exception, or when
                // the server answers.
                binding.googleLoginBtn.isEnabled = false
                binding.googleLoginProgress.visibility = View.VISIBLE
                val intent = gsc?.signInIntent
                gsoLauncher.launch(intent)

            } catch (e: Exception) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE
                Timber.e(e)
                this@LoginActivity.toast(getString(R.string.error_unknown))
            }
        }

        binding.streamerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(v: View) {
                // The role string goes to goToLoginScreenForStreamer as loginAs, after the user
                // picks a medium in OtpConfirmationSheet.
                vitokLogin("STREAMER")
            }
        })

        binding.agentLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(v: View) {
                vitokLogin("AGENT")
            }
        })

        // Passes the field text as it is, even if empty, plus the dialing code without "+": "+91"
        // becomes "91".
        binding.createAgentBtn.setOnClickListener {
            val number = java.lang.String.valueOf(binding.customerId.text)
            val intent = Intent(this@LoginActivity, AgentRegistrationActivity::class.java)
            intent.putExtra("number", number)
            intent.putExtra("countryCode", selectedCountryCode.replace("+", ""))
            startActivity(intent)
        }
    }

    /**
     * When a new code is needed, sendGcmCode shows the dialog. The button stays unclickable until
     * the code request's response or failure makes it clickable again.
     */
    private fun initiateFastLogin() {
        binding.fastLoginProgress.visibility = View.VISIBLE
        binding.fastLoginBtn.isClickable = false
        if (gcmCode.isEmpty() || requestId.isEmpty()) {
            sendGcmCode()
        }
    }

    /**
     * Rejects the number in three steps: empty, failing Helper.isValidPhoneNumber, or more than 10
     * characters. For example, "12345678901" passes the first two checks only if Helper accepts
     * it, and is still rejected by the length check.
     */
    private fun startNonLiveFlow() {
        val mobile: String = java.lang.String.valueOf(Objects.requireNonNull(binding.customerId.text))

        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(
                this@LoginActivity,
                "" + getString(R.string.toast_number_required),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }
        if (!Helper.isValidPhoneNumber(mobile)) {
            Toast.makeText(
                this@LoginActivity,
                "" + getString(R.string.toast_invalid_number),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }
        if (mobile.length > 10) {
            Toast.makeText(
                this@LoginActivity,
                "" + getString(R.string.toast_invalid_number),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }
        Helper.hideSoftKeyboard(this)
        Handler(Looper.myLooper()!!).postDelayed({
            try {
                // false sends the screen through loginOtpLauncher, so a special result code from
                // it can start fast login.
                goToLoginScreenForUser(mobile, Constants.SMS_TYPE.SMS, false)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }, 300)

    }

    /**
     * Every extra is a string: the number, loginAs "USER", the medium's enum name and the dialing
     * code without "+". The WHATSAPP toast shows before the verification screen opens.
     */
    private fun goToLoginScreenForUser(number: String, medium: Constants.SMS_TYPE, usingLauncher: Boolean) {
        if (medium == Constants.SMS_TYPE.WHATSAPP) {
            toast("Otp sent on whatsApp.")
        }

        val bundle = Bundle().apply {
            putString("mobile", number)
            putString("loginAs", "USER")
            putString("medium", medium.name)
            putString("countryCode", selectedCountryCode.replace("+", ""))
        }
        val intent = Intent(this@LoginActivity, PhoneVerificationActivity::class.java).apply {
            putExtras(bundle)
        }
        if (usingLauncher) {
            startActivity(intent)
        } else {
            try {
                loginOtpLauncher.launch(intent)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Needs a connection and a non-empty number. After the keyboard is hidden, it waits 300 ms and
     * shows OtpConfirmationSheet, whose medium callback opens the verification screen with the
     * given role.
     */
    private fun vitokLogin(type: String) {
        if (isConnected()) {
            val number = java.lang.String.valueOf(Objects.requireNonNull(binding.customerId.text))
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(this, "" + getString(R.string.toast_number_required), Toast.LENGTH_SHORT)
                    .show()
            } else {
                Helper.hideSoftKeyboard(this)
                Handler(Looper.myLooper()!!).postDelayed({
                    try {
                        // Create the bottom sheet instance with the required listener implementation
                        val phoneVerificationSheet = OtpConfirmationSheet(isWhatsAppLogin,
                            { medium -> goToLoginScreenForStreamer(number, type, medium) }
                        )
                        phoneVerificationSheet.isCancelable = true
                        if (!phoneVerificationSheet.isAdded && !phoneVerificationSheet.isVisible) {
                            phoneVerificationSheet.show(
                                supportFragmentManager, "OtpConfirmationSheet"
                            )
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }, 300)

            }
        } else {
            Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Registered at construction, like the other launchers. getResult throws ApiException when
     * sign-in fails. On success the account is read back through getLastSignedInAccount, and a
     * missing idToken is sent as an empty payload.
     */
    private var gsoLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                task.getResult(ApiException::class.java)
                val googleAccount = GoogleSignIn.getLastSignedInAccount(this@LoginActivity)
                val attributionRequest = RefererRequest.getAttributionModelFromJson(this@LoginActivity)
                googleAccount?.let { account ->
                    Timber.e("account ${account.email}")
                    Timber.e("account ${account.id}")
                    val loginModel = LoginModel()
                    val gcmId = FirebaseNotificationService.getToken(this@LoginActivity)
                    loginModel.apply {
                        payload = account.idToken ?: ""
                        this.gcmId = gcmId
                        refererRequest = attributionRequest
                    }
                    initiateLoginWithGoogleFlow(loginModel)
                }
            } catch (e: ApiException) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE
                Timber.e(e)
                // A cancelled sign-in restores the button without a toast.
                if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) return@registerForActivityResult
                Toast.makeText(
                    applicationContext,
                    CommonStatusCodes.getStatusCodeString(e.statusCode),
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                // Any other exception restores the button silently, with no toast.
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE
            }
        }

    /**
     * Only the single result code tested below starts fast login. Every other result from the
     * verification screen is ignored.
     */
    private var loginOtpLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 22012024) {
                initiateFastLogin()
            }
        }

    /**
     * Uses the same extras as the user route but with the given role as loginAs. It always uses a
     * plain startActivity, so no result comes back.
     */
    internal fun goToLoginScreenForStreamer(number: String, type: String, medium: Constants.SMS_TYPE) {
        val bundle = Bundle().apply {
            putString("mobile", number)
            putString("loginAs", type)
            putString("medium", medium.name)
            putString("countryCode", selectedCountryCode.replace("+", ""))
        }
        val intent = Intent(this@LoginActivity, PhoneVerificationActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 is forwarded to the Truecaller SDK. Other results just go to the
        // base class.
        if (requestCode == 100) {
            TruecallerSDK.getInstance().onActivityResultObtained(this, requestCode, resultCode, data)
        }
    }

    /**
     * A response is handled in one of three ways. A success with a body goes to loginResponse, and
     * its exceptions are swallowed. A 403 signs the user out through Helper.signOut. Any other
     * code shows the parsed error reason. A network failure shows Helper's no-network toast.
     */
    private fun initiateLoginFlow(loginModel: LoginModel) {
        apiService.validateWithTrueCaller(loginModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            loginResponse(response)
                        } catch (ignored: Exception) {
                        }
                    }
                } else if (response.code() == 403) {
                    Helper.signOut(this@LoginActivity, LoginActivity::class.java)
                } else {
                    val apiError = ErrorHandler.parseError(response)
                    Toast.makeText(
                        this@LoginActivity,
                        getString(R.string.toast_error_message) + ": " + apiError.reason,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    private fun initiateLoginWithGoogleFlow(loginModel: LoginModel) {
        binding.googleLoginProgress.visibility = View.VISIBLE
        binding.googleLoginBtn.isEnabled = false
        // Replaces any attribution already set by the caller with a freshly read one.
        loginModel.refererRequest = RefererRequest.getAttributionModelFromJson(this)
        Timber.e("GoogleLoginModel $loginModel")
        apiService.validateWithGoogle(loginModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.e("onResponse: %s", response.raw())
                // Signs the Google client out on every server response, success or error, but not
                // on a network failure.
                signOutGsc()
                binding.googleLoginProgress.visibility = View.GONE
                binding.googleLoginBtn.isEnabled = true
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            loginResponse(response)
                        } catch (ignore: Exception) {
                        }
                    }
                } else if (response.code() == 403) {
                    Helper.signOut(this@LoginActivity, LoginActivity::class.java)
                } else {
                    val apiError = ErrorHandler.parseError(response)
                    Toast.makeText(
                        this@LoginActivity,
                        getString(R.string.toast_error_message) + ": " + apiError.reason,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                binding.googleLoginProgress.visibility = View.GONE
                binding.googleLoginBtn.isEnabled = true
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    private fun signOutGsc() {
        gsc?.signOut()?.addOnCompleteListener {
            Timber.e("Sign out successfully")
        }
    }

    /**
     * Sends a device-id login with an empty code and request id. It treats responses like
     * initiateLoginFlow, except that success calls loginResponse with withDevice set.
     */
    private fun initiateLoginWithDeviceId(deviceId: String) {
        val gcmId = FirebaseNotificationService.getToken(this)
        val refererRequest = RefererRequest.getAttributionModelFromJson(this)
        val deviceIdModel = LoginDeviceIdModel(deviceId, gcmId, "", "", refererRequest)
        Timber.e("deviceIdModel $deviceIdModel")
        apiService.validateWithDeviceId(deviceIdModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            loginResponse(response, true)
                        } catch (ignore: Exception) {
                        }
                    }
                } else if (response.code() == 403) {
                    Helper.signOut(this@LoginActivity, LoginActivity::class.java)
                } else {
                    val apiError = ErrorHandler.parseError(response)
                    Toast.makeText(
                        this@LoginActivity,
                        getString(R.string.toast_error_message) + ": " + apiError.reason,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * Clears requestId first, so a LoginCodeReceivedEvent arriving before this response takes the
     * LiveData path in loginCodeObservers. On success it stores and publishes the new requestId.
     * An HTTP error clears both ids, shows the reason and finishes the activity. A network failure
     * restores the button.
     */
    private fun sendGcmCode() {
        requestId = ""
        loginProgressDialog = LoginProgressDialog(this)
        lifecycleScope.launch {
            // The dialog is shown from a coroutine on lifecycleScope, so it is not shown if the
            // activity is already destroyed.
            loginProgressDialog?.showProgressFastLogin()
        }
        var gcmId = FirebaseNotificationService.getToken(this)
        // If the token is empty, it triggers a fetch and reads the token once more. The request is
        // sent with whatever value that second read gives.
        if (gcmId.isEmpty()) {
            FirebaseNotificationService.fetchFCMToken(this)
            gcmId = FirebaseNotificationService.getToken(this)
        }
        val loginService = RetrofitInstance.getLoginService(this)
        loginService.sendGcmCode(gcmId).enqueue(object : Callback<OtpModelV1> {
            override fun onResponse(call: Call<OtpModelV1>, response: Response<OtpModelV1>) {
                Timber.e("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val otpModel = response.body()!!
                        requestId = otpModel.requestId
                        Timber.e("LOGIN_CODE: b  requestId = $requestId")
                        Timber.i("onResponse: %s", requestId)
                        // Publishing here wakes any observers that early events registered. The
                        // one whose event carries this id starts the login and removes them all.
                        requestIdLiveData.value = requestId
                        binding.fastLoginProgress.visibility = View.GONE
                        binding.fastLoginBtn.isClickable = true
                    }
                } else {
                    try {
                        requestId = ""
                        gcmCode = ""
                        binding.fastLoginProgress.visibility = View.VISIBLE
                        binding.fastLoginBtn.isClickable = true
                        val apiError = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.toast_error_message) + ": " + apiError.reason,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // After an error, the login screen closes.
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<OtpModelV1>, t: Throwable) {
                loginProgressDialog?.dismiss()
                binding.fastLoginProgress.visibility = View.GONE
                binding.fastLoginBtn.isClickable = true
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * The parameters shadow the fields of the same name, so the passed values are the ones sent.
     * When the login fails, the stored gcmCode is cleared so that the next fast login tap asks for
     * a new code.
     */
    internal fun initiateLoginWithDeviceIdv1(deviceId: String, requestId: String, gcmCode: String) {
        val gcmId = FirebaseNotificationService.getToken(this)
        val refererRequest = RefererRequest.getAttributionModelFromJson(this)
        // The FCM token and attribution are read fresh here rather than taken from the event.
        val deviceIdModel = LoginDeviceIdModel(deviceId, gcmId, gcmCode, requestId, refererRequest)

        Timber.e("deviceIdModel $deviceIdModel")
        Timber.e("LOGIN_CODE: c  requestId = $requestId refererRequest = $refererRequest")
        apiService.validateWithDeviceIdv1(deviceIdModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    // loginProgress is hidden on any 2xx response. fastLoginProgress is hidden
                    // only when a body is present.
                    binding.loginProgress.visibility = View.GONE
                    if (response.body() != null) {
                        binding.fastLoginProgress.visibility = View.GONE
                        try {
                            loginResponse(response, true)
                        } catch (ignore: Exception) {
                        }
                    }
                } else {
                    this@LoginActivity.gcmCode = ""
                    binding.fastLoginProgress.visibility = View.GONE
                    binding.fastLoginBtn.isClickable = true
                    // A 403 still clears gcmCode before signing out. Any other error code shows
                    // the parsed reason.
                    if (response.code() == 403) {
                        Helper.signOut(this@LoginActivity, LoginActivity::class.java)
                    } else {
                        val apiError = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.toast_error_message) + ": " + apiError.reason,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                this@LoginActivity.gcmCode = ""
                binding.fastLoginProgress.visibility = View.GONE
                binding.fastLoginBtn.isClickable = true
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * Saves ACCOUNT_ID, AUTH_TOKEN, USER_ROLE ("STREAMER" when the streamer flag is set, "USER"
     * otherwise), the whole response as JSON and USER_DETAILS_AVAILABLE, then moves to the next
     * screen and shows a success toast. Callers only call it for successful responses.
     */
    private fun loginResponse(response: Response<LoginResponse>, withDevice: Boolean = false) {
        if (response.isSuccessful) {
            val loginResponse = response.body()
            loginResponse?.let {
                SharedPref.setString(this@LoginActivity, "ACCOUNT_ID", it.id.toString())
                SharedPref.setString(this@LoginActivity, "AUTH_TOKEN", it.authToken)
                SharedPref.setString(
                    this@LoginActivity,
                    "USER_ROLE",
                    if (it.streamer) "STREAMER" else "USER"
                )
                SharedPref.setString(this@LoginActivity, "LOGIN_RESPONSE", Gson().toJson(it))
                // Stores the opposite of isEmpty, so an account with no details saves false.
                SharedPref.setBoolean(this@LoginActivity, "USER_DETAILS_AVAILABLE", it.isEmpty.not())
                // For a new user outside isVitok, it sends the new_user analytics event and clears
                // the two ADJUST_ preferences.
                if (!isVitok && it.newUser) {
                    AnalyticsHelper.sendEvent("new_user", this, true)
                    SharedPref.setString(applicationContext, "ADJUST_ADVERTISEMENT_ID", "")
                    SharedPref.setString(applicationContext, "ADJUST_ADID", "")
                }
                TiktokAnalyticsHelper.setTikTokIdentity(it.id.toString(), null)
                // Goes to onboarding only when all three hold: details are empty, the login is not
                // a device login, and isVitok. A device login (withDevice true) always goes to the
                // splash screen. The 100 ms delay applies only to the onboarding route.
                if (it.isEmpty && !withDevice && isVitok) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        goToInputUserInfoActivity()
                    }, 100)

                } else {
                    goToSplashScreen()
                }
                Toast.makeText(this, getString(R.string.toast_login_success), Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            try {
                val apiError = ErrorHandler.parseError(response)
                Toast.makeText(
                    this,
                    getString(R.string.toast_error_message) + ": " + apiError.reason,
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun goToHomeActivity() {
        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
        intent.apply {
            // NEW_TASK together with CLEAR_TASK starts the target on a cleared task, so Back
            // cannot return to the login screen.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
    }

    private fun goToStreamerHomeActivity() {
        val intent = Intent(this@LoginActivity, StreamerHomeActivity::class.java)
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Sets SHOW_BONUS to true and APP_ACCESS to false before clearing the task and opening
     * OnboardActivity.
     */
    private fun goToInputUserInfoActivity() {
        SharedPref.setBoolean(this, "SHOW_BONUS", true)
        SharedPref.setBoolean(this, "APP_ACCESS", false)
        val intent = Intent(this@LoginActivity, OnboardActivity::class.java)
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
    }

    @Suppress("unused")
    private fun goRegistrationActivity() {
        SharedPref.setBoolean(this, "SHOW_BONUS", true)
        SharedPref.setBoolean(this, "APP_ACCESS", false)
        val intent = Intent(this@LoginActivity, UserRegistrationActivity::class.java)
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
    }

    /**
     * Clears the task, opens SplashActivity with a fade, and finishes this activity.
     */
    private fun goToSplashScreen() {
        val intent = Intent(this@LoginActivity, SplashActivity::class.java)
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * For apps where isNewUIApp holds, it shows the app name and footer and switches the login
     * button and divider colours to the white or black variants. Other apps keep the layout's
     * colours.
     */
    private fun showNewAppUI() {
        if (!isNewUIApp) return
        binding.appNameTv.visibility = View.VISIBLE
        binding.newAppFooterView.root.visibility = View.VISIBLE
        binding.loginBtnLl.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        binding.line1.setBackgroundColor(ContextCompat.getColor(this, R.color.white_60))
        binding.line2.setBackgroundColor(ContextCompat.getColor(this, R.color.white_60))
        binding.loginBtnText.setTextColor(ContextCompat.getColor(this, R.color.black))
        ImageViewCompat.setImageTintList(
            binding.loginBtnImg, ContextCompat.getColorStateList(this, R.color.black)
        )
        binding.orTv.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared country list is cleared, so the next LoginActivity reloads it from the
        // database in setCountryCodeFromIP.
        App.countryList.clear()
        loginProgressDialog?.dismiss()
        disposable?.dispose()
        // Releases the Truecaller SDK set up in loginWithTrueCaller.
        TruecallerSDK.clear()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Supplies this screen's view binding to the base activity.
     */
    override fun inflateLayout(layoutInflater: LayoutInflater): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }

    /**
     * Applies the picked country in the same order as setCountryCodeFromIP. The two-letter code is
     * set before setPhoneNumberLength so the IN rule can apply, and the filter is rebuilt after
     * the new limits are stored.
     */
    override fun onBottomSheetDismissed(countryListModel: CountryModel) {
        binding.countryCodeView.tvCode.text = countryListModel.dialingCode
        selectedCountryCode = countryListModel.dialingCode
        selectedCountryCode2Digit = countryListModel.code2Digit
        setPhoneNumberLength(countryListModel.maxMobileNumberLength, countryListModel.minMobileNumberLength)
        Glide.with(this).load(countryListModel.flagUrl).into(binding.countryCodeView.ivFlag)
        setPhoneNumberLengthFilter()
    }

    /**
     * The maximum is fixed at 10 for isVitok without international streamers and for non-isVitok
     * non-live screens. Otherwise it is maxMobileNumberLength. The new array replaces any filters
     * already on customerId.
     */
    private fun setPhoneNumberLengthFilter() {
        val phoneNumberLength = if ((isVitok && !internationalStreamerEnabled) || (!isVitok && isNotLive)) {
            10
        } else {
            maxMobileNumberLength
        }
        binding.customerId.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(phoneNumberLength))
    }

    /**
     * IN always gets 10/10. For other countries, max must lie in 4..17 or it becomes 17, and min
     * must lie in 4..max or it becomes 4. For example, max 12 with min 8 keeps 12/8, null with 20
     * gives 17/4, and 9 with 11 gives 9/4. Max is computed first because the min check uses it.
     */
    private fun setPhoneNumberLength(maxPhoneLength: Int?, minPhoneLength: Int?) {
        if (selectedCountryCode2Digit == "IN") {
            maxMobileNumberLength = 10
            minMobileNumberLength = 10
        } else {
            maxMobileNumberLength = if (maxPhoneLength != null && IntRange(4, 17).contains(maxPhoneLength)) {
                maxPhoneLength
            } else {
                17
            }

            minMobileNumberLength = if (minPhoneLength != null && IntRange(4, maxMobileNumberLength).contains(
                    minPhoneLength
                )
            ) {
                minPhoneLength
            } else {
                4
            }
        }

        Timber.d("MOBILE_NUMBER_LENGTH:  max: $maxMobileNumberLength,  min: $minMobileNumberLength")
    }

    companion object {

        @JvmStatic
        var showLiveDiscoverTab = false

        @JvmStatic
        var isVitok =
            "app.v3y1".contains("vitok") || "app.v3y1".contains("kandy") || "app.v3y1".contains(
                "fixy"
            ) || "app.v3y1".contains("in.odio") || "app.v3y1".contains("in.vlive")

        @JvmStatic
        var isKandy = "app.v3y1".contains("kandy")

        @JvmStatic
        var isOdio = "app.v3y1".contains("in.odio")

        @JvmStatic
        var isVlive = "app.v3y1".contains("in.vlive")

        @JvmStatic
        var isFixy = "app.v3y1".contains("fixy")

        @JvmStatic
        var isTaltavan = "app.v3y1".contains("taltavan")

        @JvmStatic
        var isNewUIApp =
                "vaya".contains("myfriend") ||
                        "vaya".contains("onlinefriend") ||
                        "vaya".contains("efriend") ||
                        "vaya".contains("goodfriend") ||
                        "vaya".contains("talkmate") ||
                        "vaya".contains("onlinebaat") ||
                        "vaya".contains("friendconnect") ||
                        "vaya".contains("jive") ||
                        "vaya".contains("baatchit") ||
                        "vaya".contains("chaty") ||
                        "vaya".contains("mybuddy") ||
                        "vaya".contains("talkclub") ||
                        "vaya".contains("dolu") ||
                        "vaya".contains("kimo") ||
                        "vaya".contains("dudu")

        @JvmStatic
        var loginBgImageUsed = "vaya".contains("friendclub") || "vaya".contains("limi")

        @JvmStatic
        var isKandyApps = "vaya".contains("vaya") || "vaya".contains("welo") || "vaya".contains("divo") || "vaya".contains("kamet") || "vaya".contains("toku") || "vaya".contains("biko") || "vaya".contains("puki")

        @JvmStatic
        var isFixyApps = "vaya".contains("miso") || "vaya".contains("kullu") || "vaya".contains("zoomi") || "vaya".contains("liva") || "vaya".contains("realtalk") || "vaya".contains("gupshup") || "vaya".contains("lovo")

        @JvmStatic
        var isOdioApps = "vaya".contains("kipo") || "vaya".contains("cimu") || "vaya".contains("funa") || "vaya".contains("jopa") || "vaya".contains("huna")

        @JvmStatic
        var isVliveApps = "vaya".contains("zala") || "vaya".contains("vugo") || "vaya".contains("savi") || "vaya".contains("vino")
        /**
         * nonLiveUiType stores one of these values by its name string rather than as the enum.
         */
        enum class NonLiveUiType { ONE, TWO, THREE, FOUR, DEFAULT }

        /**
         * The first matching branch wins. With the literal "vaya", no test in the first three
         * branches matches, while "vaya".contains("vaya") in the fourth does, so the stored value
         * is "FOUR".
         */
        @JvmStatic
        var nonLiveUiType: String =
            when {
                "vaya".contains("friendclub") ||
                        "vaya".contains("onlinefriend") ||
                        "vaya".contains("onlinebaat") ||
                        "vaya".contains("goodfriend") ||
                        "vaya".contains("talkmate") ||
                        "vaya".contains("zoomi") ||
                        "vaya".contains("kamet") ||
                        "vaya".contains("zala") ||
                        "vaya".contains("kipo")
                -> NonLiveUiType.ONE

                "vaya".contains("myfriend") ||
                        "vaya".contains("friendconnect") ||
                        "vaya".contains("miso") ||
                        "vaya".contains("kullu") ||
                        "vaya".contains("liva") ||
                        "vaya".contains("divo") ||
                        "vaya".contains("biko") ||
                        "vaya".contains("vugo") ||
                        "vaya".contains("cimu")
                -> NonLiveUiType.TWO

                "vaya".contains("chaty") ||
                        "vaya".contains("mybuddy") ||
                        "vaya".contains("realtalk") ||
                        "vaya".contains("talkclub") ||
                        "vaya".contains("dolu") ||
                        "vaya".contains("jive") ||
                        "vaya".contains("limi") ||
                        "vaya".contains("gupshup") ||
                        "vaya".contains("savi") ||
                        "vaya".contains("puki") ||
                        "vaya".contains("funa")
                -> NonLiveUiType.THREE

                "vaya".contains("kimo") ||
                        "vaya".contains("dudu") ||
                        "vaya".contains("vaya") ||
                        "vaya".contains("welo") ||
                        "vaya".contains("baatchit") ||
                        "vaya".contains("rilo") ||
                        "vaya".contains("efriend") ||
                        "vaya".contains("vino") ||
                        "vaya".contains("jopa")
                -> NonLiveUiType.FOUR

                else -> NonLiveUiType.DEFAULT
            }.name
    }

}
