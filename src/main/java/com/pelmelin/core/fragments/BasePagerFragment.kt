/*
 * onViewCreated builds the tabbed screen from the subclass's page list. It inflates the shared
 * pager layout and gives a ViewPager2 adapter that creates each page class by reflection. It then
 * links the tab bar to the pager and hands the root view to initViews before setting the title.
 * getPages is called once per view creation, and the adapter and tab texts use that same list.
 */
package com.pelmelin.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelmelin.core.R

/**
 * A screen of tabs, one page fragment each, under a title and above the primary button. The tab
 * bar is hidden when there is a single page.
 */
abstract class BasePagerFragment : ScreenFragment() {

    class Page(@StringRes val titleRes: Int, val fragmentClass: Class<out Fragment>)

    abstract fun getPages(): List<Page>

    @StringRes
    abstract fun getTitleResId(): Int

    @StringRes
    abstract fun getPrimaryButtonTextId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.readid_fragment_base_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pages = getPages()
        val pager = ViewCompat.requireViewById<ViewPager2>(view, R.id.pager)
        // An adapter built on this fragment hosts the pages as its child fragments.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = pages.size

            // getConstructor throws unless the page class has a public no-argument constructor.
            override fun createFragment(position: Int): Fragment =
                pages[position].fragmentClass.getConstructor().newInstance()
        }
        val tabLayout = ViewCompat.requireViewById<TabLayout>(view, R.id.tabLayout)
        tabLayout.visibility = if (pages.size > 1) View.VISIBLE else View.GONE
        TabLayoutMediator(tabLayout, pager) { tab, position -> tab.setText(pages[position].titleRes) }.attach()
        // A secondary text id of 0 hides the secondary button. initViews must come before
        // setTitle, because setTitle finds the title through the root view that initViews stores.
        initViews(view, getPrimaryButtonTextId(), 0)
        setTitle(getTitleResId())
    }
}
