/*
 * Supplies ViewPager2 pages from fragment instances collected through addFragment. Page n is the
 * n-th fragment added, and getItemCount reports how many fragments are in the list when the pager
 * asks.
 */
package com.zenrevio.hotel.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerFragmentAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle): FragmentStateAdapter(fragmentManager, lifecycle) {
    private val arrayList = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment){
        arrayList.add(fragment)
    }

    override fun createFragment(position: Int): Fragment {
        return arrayList[position]
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

}
