package com.seldedex.ma2.coupon.view

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seldedex.ma2.content.view.CategoryForView

/**
 * One list page per category. The list is read at each call, so a change to it shows after
 * notifyDataSetChanged.
 */
class CommonCouponListFragmentStateAdapter(
    private val categoryList: MutableList<CategoryForView>,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = categoryList.size

    override fun createFragment(position: Int): Fragment =
        CommonCouponListFragment.newInstance(categoryList[position])
}
