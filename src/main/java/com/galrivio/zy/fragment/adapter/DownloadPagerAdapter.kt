/*
 * Pager adapter with exactly two pages: position 0 builds a new DownloadingFragment and any other
 * position a new CompletedFragment, each made when the pager asks for it. Only the current page is
 * resumed.
 */
package com.galrivio.zy.fragment.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.galrivio.zy.fragment.CompletedFragment
import com.galrivio.zy.fragment.DownloadingFragment

class DownloadPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var mPageTitles: List<String> = ArrayList()

    /**
     * Titles in page order: downloading, then completed.
     */
    fun setPageTitles(list: List<String>) {
        mPageTitles = list
    }

    override fun getItem(position: Int): Fragment {
        return if (position == 0) DownloadingFragment.newInstance() else CompletedFragment.newInstance()
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles must be set, with at least two entries, before the pager asks for them; the
        // default empty list throws on any index.
        return mPageTitles[position]
    }
}
