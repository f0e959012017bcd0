/*
 * Builds the process-wide objects that every screen shares. The event bus is made at once, while
 * the Retrofit API and the Room database are made only on first use. A Timber debug tree is
 * planted when the process starts, and Hilt_LoginActivity copies these three objects into
 * LoginActivity.
 */
package app.taltavan

import android.app.Application
import app.taltavan.common.utils.RxBus
import app.taltavan.data.model.CountryModel
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.RetrofitInstance
import timber.log.Timber

/**
 * Holds the single instances that the screens get injected (see Hilt_LoginActivity).
 */
class App : Application() {

    val rxBus = RxBus()
    val apiService: ApiService by lazy { RetrofitInstance.getLoginService(this) }
    val localDB: LocalDB by lazy { LocalDB.create(this) }

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
    }

    companion object {
        /**
         * There is one list for the whole process. CountrySelectionBottomSheet copies it when its
         * view is created, so a country added later shows only in a sheet opened after that.
         */
        val countryList = ArrayList<CountryModel>()
    }
}
