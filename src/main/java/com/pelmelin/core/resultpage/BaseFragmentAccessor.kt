package com.pelmelin.core.resultpage

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.pelmelin.core.fragments.BaseFragment

/**
 * Lets the row adapters navigate from the fragment that shows the list.
 */
internal class BaseFragmentAccessor(private val baseFragment: BaseFragment) {
    fun nextTo(fragmentClass: Class<out Fragment>, arguments: Bundle?, transitionSharedElement: View) {
        baseFragment.nextTo(fragmentClass, arguments, transitionSharedElement)
    }
}
