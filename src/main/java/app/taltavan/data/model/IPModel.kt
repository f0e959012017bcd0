package app.taltavan.data.model

/** The cached IP details (SharedPref IP_DETAILS). */
data class IPModel(val countryCode: String?)
