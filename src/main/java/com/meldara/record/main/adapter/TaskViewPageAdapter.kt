/*
 * Feeds a ViewPager2 from a list of fragments passed in through setData; the page count is the
 * size of that list.
 */
package com.meldara.record.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class TaskViewPageAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    private val titleLists: ArrayList<String> = arrayListOf()
    private val fragments: ArrayList<Fragment> = arrayListOf()

    /**
     * Replaces both lists instead of appending to them, so calling it again does not duplicate
     * pages.
     */
    fun setData(titleLists: List<String>, fragments: List<Fragment>) {
        this.titleLists.clear()
        this.fragments.clear()
        this.titleLists.addAll(titleLists)
        this.fragments.addAll(fragments)
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
