/*
 * Wires LoginActivity to the App's shared objects as it is created, so its screen code can use
 * apiService, localDB and rxBus from the start.
 */
package app.taltavan.ui.login

import android.os.Bundle
import app.taltavan.App
import app.taltavan.databinding.ActivityLoginBinding
import app.taltavan.ui.base.BaseActivity

/**
 * What Hilt's processor would generate for @AndroidEntryPoint (it runs only under Hilt's Gradle
 * plugin): fills LoginActivity's @Inject fields from the App's single instances before onCreate.
 */
abstract class Hilt_LoginActivity : BaseActivity<ActivityLoginBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // This cast works only when the application is App. Likewise, only LoginActivity can
        // extend this class, since any other subclass fails the next cast.
        val app = application as App
        (this as LoginActivity).apply {
            // Reading these lazy properties creates the Retrofit client and the Room database if
            // nothing has done so yet.
            apiService = app.apiService
            localDB = app.localDB
            rxBus = app.rxBus
        }
        // The fields are set before BaseActivity inflates the layout. Code that a subclass runs
        // before its own call to super.onCreate would still find them unset.
        super.onCreate(savedInstanceState)
    }
}
