/*
 * Supplies one MontageDetailFragment page per held montage, built from the montage's uuid and
 * position and given the shared PlaylistListener. updateDataSet swaps the list and tells the pager
 * to refresh, and the page-change callbacks do nothing.
 */
package com.melvonix.android.vidi.montage

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager

import com.melvonix.android.vidi.data.model.Montage

// MontagesViewPagerAdapter is being used, by FragmentStatePagerAdapter, to manage MontageDetailFragment(s).
class MontagesViewPagerAdapter(fragmentManager: FragmentManager, private val listener: PlaylistListener) :
        FragmentStatePagerAdapter(fragmentManager), ViewPager.OnPageChangeListener {

    private var montages: List<Montage> = ArrayList<Montage>()

    override fun getItem(position: Int): Fragment {
        // The pager calls this when it needs to build a page; position must be below
        // montages.size, which getCount guarantees.
        return MontageDetailFragment.newInstance(montages[position].uuid, position, listener)
    }

    override fun getCount(): Int {
        return this.montages.size
    }

    fun updateDataSet(montages: List<Montage>) {
        this.montages = montages
        // With the default item position, pages that already exist are kept, so only newly built
        // pages read the new list.
        this.notifyDataSetChanged()
    }

    // <editor-fold desc="Interface OnPageChangeListener">
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }
    // </editor-fold>
}
