/*
 * One category page of the coupon list, shown inside a parent fragment. All sibling pages share
 * one event-bus view model owned by that parent. When addModifyCategoryIdList records category
 * IDs, the page broadcasts them tagged with its own hashCode. Every page collects that flow and
 * refreshes its paged data unless the event came from itself or leaves out its category. The page
 * also refreshes on each resume. Coupon-detail launches go to the parent's lifecycle observer.
 */
package com.seldedex.ma2.coupon.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.seldedex.ma2.content.view.CategoryForView
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.coupon.viewmodel.CouponEventBusViewModel
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CommonCouponListFragment
    : AbstractCommonCouponListFragment(R.layout.fragment_coupon_list)
{
    // Scoping to the parent fragment gives every sibling page the same instance;
    // requireParentFragment throws IllegalStateException if this fragment has no parent fragment.
    private val eventBusViewModel: CouponEventBusViewModel by viewModels(ownerProducer = {
        requireParentFragment()
    })

    override fun addModifyCategoryIdList(categoryIdList: List<Int>) {
        super.addModifyCategoryIdList(categoryIdList)

        // hashCode tags the sender so the receiving side can skip events this same fragment sent.
        eventBusViewModel.sendCategoryIdList(hashCode(), categoryIdList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pair of sender hash and nullable category list; collection is tied to the view
        // lifecycle, so it stops when the view is destroyed.
        eventBusViewModel.targetCategoryIdFlow
            .onEach {
                // Decision order: own hash skips; a page with null categoryId refreshes on any
                // event; a null list skips; otherwise it checks membership, e.g. list [3, 5]
                // refreshes page 5 but skips page 4.
                if (it.first == hashCode()) {
                    Plank.d { "updateCoupon abort(self) hash:${hashCode()} categoryId:$categoryId" }
                } else if (categoryId == null) {
                    Plank.d { "updateCoupon(any category) hash:${hashCode()}" }

                    // The view model is told about the refresh before the adapter reloads, in both
                    // refreshing branches.
                    viewModel.onPreRefresh(eventPosition)
                    pagingAdapter.refresh()
                } else if (it.second == null) {
                    Plank.d { "updateCoupon abort(category mismatch) hash:${hashCode()} categoryId:$categoryId" }
                } else if (it.second!!.contains(categoryId)) {
                    Plank.d { "updateCoupon hash:${hashCode()} categoryId:$categoryId" }

                    viewModel.onPreRefresh(eventPosition)
                    pagingAdapter.refresh()
                } else {
                    Plank.d { "updateCoupon abort hash:${hashCode()} categoryId:$categoryId" }
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onResume() {
        super.onResume()

        // Reloads the list on every resume, on top of the event-driven refreshes.
        pagingAdapter.refresh()
    }

    // The cast throws ClassCastException if the parent fragment does not implement
    // CouponListFragmentLifecycle.
    override fun startCouponDetailActivity(couponDetailActivityIntent: Intent) {
        (requireParentFragment() as CouponListFragmentLifecycle)
            .couponListFragmentLifecycleObserver
            .startCouponDetailActivity(couponDetailActivityIntent)
    }

    companion object {

        /**
         * Create a new instance of a fragment representing a single categories page with [categoryId] and [categoryName].
         */
        @JvmStatic
        fun newInstance(categoryId: Int, categoryName: String): CommonCouponListFragment {
            return CommonCouponListFragment().apply {
                arguments = Bundle().apply {
                    putInt("categoryId", categoryId)
                    putString("categoryName", categoryName)
                }
            }
        }

        /**
         * Create a new instance of a fragment representing a single categories page with [categoryForView].
         */
        @JvmStatic
        fun newInstance(categoryForView: CategoryForView): CommonCouponListFragment {
            return CommonCouponListFragment().apply {
                arguments = Bundle().apply {
                    // With the fallback, the Bundle holds an Int under this key even when the
                    // category has no id.
                    putInt(
                        "categoryId",
                        // sentinel value when the category has no id
                        categoryForView.categoryId ?: -525840
                    )
                    putString("categoryName", categoryForView.categoryName)
                }
            }
        }
    }
}
