/*
 * A subclass supplies only inflateLayout. Its own onCreate can use binding once super.onCreate has
 * returned.
 */
package app.taltavan.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/** Inflates the screen's binding and makes its root the content view. */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    /**
     * Reading it before onCreate has run throws UninitializedPropertyAccessException.
     */
    lateinit var binding: VB

    abstract fun inflateLayout(layoutInflater: LayoutInflater): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // inflateLayout runs once per onCreate, so a recreated activity gets a fresh binding.
        binding = inflateLayout(layoutInflater)
        setContentView(binding.root)
    }
}
