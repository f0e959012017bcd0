/*
 * Names the two channels a login code can go by; OtpConfirmationSheet hands one of them to its
 * callback.
 */
package app.taltavan.common.utils

object Constants {
    enum class SMS_TYPE { SMS, WHATSAPP }
}
