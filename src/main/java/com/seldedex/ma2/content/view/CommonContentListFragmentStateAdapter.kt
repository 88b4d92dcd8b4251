package com.seldedex.ma2.content.view

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The pager's pages: one content list per category, in the order of [categoryList], which the
 * pager fills after the adapter is made.
 */
class CommonContentListFragmentStateAdapter(
    private val categoryList: List<CategoryForView>,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = categoryList.size

    override fun createFragment(position: Int): Fragment =
        CommonContentListFragment.newInstance(categoryList[position])
}
