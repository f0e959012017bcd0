/*
 * Guards a view against double taps. onClick lets a tap through to onSingleClick only when at
 * least MIN_CLICK_INTERVAL milliseconds of elapsedRealtime have passed since the last tap that got
 * through.
 */
package app.taltavan.common.utils

import android.os.SystemClock
import android.view.View

/** Passes a tap on to onSingleClick, and ignores a tap that follows the last one too soon. */
abstract class OnDelayClickListener : View.OnClickListener {
    /**
     * Null until the first tap, so the first tap always gets through.
     */
    private var lastClickTime: Long? = null

    abstract fun onSingleClick(view: View)

    override fun onClick(view: View) {
        // elapsedRealtime keeps counting through sleep and ignores changes to the wall clock, so a
        // clock change cannot block taps or let extra ones through.
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        // Ignored taps do not move lastClickTime. Taps at 5000, 5600 and 6000 ms run onSingleClick
        // for 5000 and 6000 only, because 6000 - 5000 = 1000 is not below the interval.
        if (last != null && now - last < MIN_CLICK_INTERVAL) return
        lastClickTime = now
        onSingleClick(view)
    }

    companion object {
        const val MIN_CLICK_INTERVAL = 1000L
    }
}
