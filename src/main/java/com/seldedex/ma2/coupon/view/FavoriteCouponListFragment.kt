/*
 * Shows the favorite coupon list using the shared list behaviour inherited from
 * AbstractCouponListFragment. It supplies favorite-specific view models, texts and drawables
 * through its config classes. A lifecycle observer, created once in onViewCreated, launches coupon
 * detail screens and refreshes the paging list when they return. Whenever category ids are marked
 * as modified, the fragment writes their distinct list into the host activity's result.
 * FavoriteCouponListResultContract reads that list back under the same extra key.
 */
package com.seldedex.ma2.coupon.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.coupon.config.DetailStyle
import com.seldedex.ma2.coupon.config.NautilusCouponConfig
import com.seldedex.ma2.coupon.config.UseLimitType
import com.seldedex.ma2.coupon.viewmodel.CategoryListViewModel
import com.seldedex.ma2.coupon.viewmodel.FavoriteCouponListViewModel
import com.seldedex.ma2.tools.logging.Plank

/**
 * お気に入りクーポンリストのFragment実装
 */
class FavoriteCouponListFragment :
    AbstractCouponListFragment(R.layout.fragment_favorite_coupon_list),
    CouponListFragmentLifecycle {

    companion object {
        /**
         * The extra key shared by setResult and FavoriteCouponListResultContract.parseResult. Both
         * must use the same key for the id list to round-trip.
         */
        private const val RESULT_MODIFY_CATEGORY_ID_LIST = "modifyCategoryIdList"

        @JvmStatic
        fun newInstance(): FavoriteCouponListFragment = FavoriteCouponListFragment()
    }

    /**
     * The view model is created lazily, on first access through viewModel, with the fragment as
     * its owner.
     */
    private val viewModelDelegate: Lazy<FavoriteCouponListViewModel> = viewModels()
    internal override val viewModel get() = viewModelDelegate.value
    private val categoryViewModelDelegate: Lazy<CategoryListViewModel> = viewModels()
    internal override val categoryViewModel get() = categoryViewModelDelegate.value

    /**
     * Every addition to the modified list rewrites the activity result, so the result is current
     * whenever the screen closes.
     */
    override fun addModifyCategoryIdList(categoryIdList: List<Int>) {
        super.addModifyCategoryIdList(categoryIdList)
        setResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The config is set in onCreate, before onViewCreated runs, so the view setup can read
        // favorite-specific settings.
        couponListConfig = FavoriteCouponListConfig()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This guard stops a second observer from being registered when the view is recreated but
        // the fragment instance is kept.
        if (!::observer.isInitialized) {
            observer = CouponListFragmentLifecycleObserverImpl(requireActivity().activityResultRegistry)
            lifecycle.addObserver(observer)
        }

        // The toolbar is optional in the layout. If it is absent, this block is skipped.
        view.findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = config.favoriteListScreenTitle
            setNavigationOnClickListener {
                (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
            }
        }

        (requireActivity() as? AppCompatActivity)?.apply {
            // The up arrow is hidden only when this activity is the task root and its back stack
            // is empty. For example, task root with 0 entries hides it, while task root with 1
            // entry shows it.
            if (isTaskRoot) {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                } else {
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                }
            } else {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A screen-view event is sent on every resume, not only on first display.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowCouponFavoriteList())
    }

    /**
     * This reads the lateinit observer, so calling it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    override fun startCouponDetailActivity(couponDetailActivityIntent: Intent) {
        couponListFragmentLifecycleObserver.startCouponDetailActivity(couponDetailActivityIntent)
    }

    private fun setResult() {
        // distinct removes duplicates before the list is stored. For example, [3, 5, 3] is stored
        // as the int array [3, 5].
        val intent = Intent().putExtra(
            RESULT_MODIFY_CATEGORY_ID_LIST,
            modifiedCategoryIdList.distinct().toIntArray()
        )
        // This always reports RESULT_OK, even when the list is empty.
        requireActivity().setResult(Activity.RESULT_OK, intent)
    }

    private lateinit var observer: CouponListFragmentLifecycleObserver

    override val couponListFragmentLifecycleObserver get() = observer

    private inner class CouponListFragmentLifecycleObserverImpl(
        registry: ActivityResultRegistry
    ) : CouponListFragmentLifecycleObserver(registry) {

        /**
         * After a detail screen returns, this notifies the view model with eventPosition and then
         * reloads the paging list. The couponId is only logged.
         */
        override fun onCouponDetailResult(couponId: Int, categoryIdList: List<Int>?) {
            Plank.d { "onCouponDetailResult couponId:$couponId" }

            viewModel.onPreRefresh(eventPosition)
            pagingAdapter.refresh()
        }
    }

    /**
     * Passes the given intent through unchanged. The result is decoded from the extra that
     * setResult writes.
     */
    class FavoriteCouponListResultContract() : ActivityResultContract<Intent, List<Int>?>() {
        override fun createIntent(context: Context, input: Intent): Intent = input

        override fun parseResult(resultCode: Int, result: Intent?): List<Int>? {
            Plank.d { "FavoriteCouponResultContract.parseResult resultCode:$resultCode" }

            // Any non-OK result, including a cancel, yields null rather than an empty list.
            if (resultCode != Activity.RESULT_OK) return null
            // This is also null when the result intent or its extra is missing.
            return result?.getIntArrayExtra(RESULT_MODIFY_CATEGORY_ID_LIST)?.toList()
        }
    }

    /**
     * Each property reads config on every access, so the values always follow the current config
     * object.
     */
    inner class FavoriteCouponListConfig() :
        CouponListConfig {
        override val listNumberOfColumns: Int get() = config.favoriteListNumberOfColumns
        override val listDetailStyle: DetailStyle get() = config.favoriteListDetailScreenStyle
        override val listLoadingText: String get() = config.favoriteListLoadingText
        override val listEmptyTitle: String get() = config.favoriteListEmptyStateTitle
        override val listEmptyMessage: String get() = config.favoriteListEmptyStateMessage
        override val listEmptyStateShowReloadButton: Boolean get() = config.favoriteListEmptyStateShowReloadButton
        override val listErrorTitle: String get() = config.favoriteListLoadErrorTitle
        override val listErrorMessage: String get() = config.favoriteListLoadErrorMessage
        override val listReloadButtonText: String get() = config.favoriteListReloadButtonText
        /**
         * A new item config object is built on every read of this property.
         */
        override val itemViewConfig: AbstractCouponListAdapter.CouponItemViewConfig get() = FavoriteCouponListItemViewConfig(config)
    }

    /**
     * The constructor's config parameter shadows the fragment's config inside this class.
     */
    inner class FavoriteCouponListItemViewConfig(private val config: NautilusCouponConfig) :
        AbstractCouponListAdapter.CouponItemViewConfig {
        override val availablePeriodTextFormat: String get() = config.favoriteListCellAvailablePeriodTextFormat
        override val showUseConditionButtonText: String get() = config.favoriteListCellShowUseConditionButtonText
        override val showCouponUsageText: String get() = config.favoriteListCellShowCouponUsageText
        override val couponUsableText: String get() = config.favoriteListCellCouponUsableText
        override val unlimitUseButtonText: String get() = config.favoriteListCellUnlimitUseButtonText
        override val useButtonText: String get() = config.favoriteListCellUseButtonText
        override val closeButtonText: String get() = config.favoriteListCellCloseButtonText
        /**
         * The drawables are fixed favorite-list resources. The text values all come from config.
         */
        override val noImageDrawableRes: Int get() = R.drawable.ma_coupon_favorite_list_cell_no_image
        override val expireOverlayDrawableRes: Int get() = R.drawable.ma_coupon_favorite_list_cell_overlay_expire
        override val beforePublishOverlayDrawableRes: Int get() = R.drawable.ma_coupon_favorite_list_cell_overlay_before_publish
        override val usedOverlayDrawableRes: Int get() = R.drawable.ma_coupon_favorite_list_cell_overlay_used
        override val addFavoriteDrawableRes: Int get() = R.drawable.ma_coupon_favorite_list_cell_add_favorite_button
        override val removeFavoriteDrawableRes: Int get() = R.drawable.ma_coupon_favorite_list_cell_remove_favorite_button
        override val prizeOverlayDrawableRes: Int get() = R.drawable.ma_coupon_favorite_list_cell_overlay_icon_coupon_type_prize
        override val detailCouponUseLimitTextFormat: String get() = config.detailCouponUseLimitTextFormat
        override val defaultUseLimitType: UseLimitType get() = config.defaultUseLimitType
        override val defaultUseLimit: Int get() = config.defaultUseLimit
    }
}
