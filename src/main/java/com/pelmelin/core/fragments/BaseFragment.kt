package com.pelmelin.core.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.pelmelin.core.activities.BaseActivity

/**
 * A screen hosted by BaseActivity, created there through its public no-argument constructor.
 */
abstract class BaseFragment : Fragment() {

    protected val handler = Handler(Looper.getMainLooper())

    protected val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    fun nextTo(fragmentClass: Class<out Fragment>, arguments: Bundle?, transitionSharedElement: View? = null) {
        if (transitionSharedElement != null) {
            baseActivity?.nextTo(fragmentClass, arguments, transitionSharedElement)
        } else {
            baseActivity?.nextTo(fragmentClass, arguments)
        }
    }

    fun backTo(fragmentClass: Class<out Fragment>) {
        baseActivity?.backTo(fragmentClass)
    }

    /**
     * Posted work acts on the views, so it ends with them.
     */
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
