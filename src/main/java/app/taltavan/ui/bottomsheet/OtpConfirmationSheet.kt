/*
 * A bottom sheet that asks how the code should be sent. Both buttons go through pick, so every
 * choice reaches onPick before the sheet closes.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.taltavan.R
import app.taltavan.common.utils.Constants
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Offers SMS, and WhatsApp when that login is on; a pick calls back and closes the sheet. */
class OtpConfirmationSheet(
    private val isWhatsAppLogin: Boolean,
    private val onPick: (Constants.SMS_TYPE) -> Unit
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_otp_confirmation, container, false)
        val whatsAppButton = view.findViewById<View>(R.id.whatsapp_btn)
        // GONE also takes the button out of the layout, leaving only the SMS choice when
        // isWhatsAppLogin is false.
        whatsAppButton.visibility = if (isWhatsAppLogin) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.sms_btn).setOnClickListener { pick(Constants.SMS_TYPE.SMS) }
        // The listener is set either way, but a GONE button takes no taps.
        whatsAppButton.setOnClickListener { pick(Constants.SMS_TYPE.WHATSAPP) }
        return view
    }

    private fun pick(medium: Constants.SMS_TYPE) {
        // The callback runs first, while the sheet is still attached, and dismiss then closes it.
        onPick(medium)
        dismiss()
    }
}
