/*
 * Standard coupon-list fragment that adapts NautilusCouponConfig values to the list and item
 * config interfaces used by AbstractCouponListFragment. onCreate reads the category arguments,
 * passes the resulting filter to the view model, and sets the sort key from config. The inner
 * config classes read config through getters on each access, so they always return its current
 * values.
 */
package com.seldedex.ma2.coupon.view

import android.os.Bundle
import androidx.fragment.app.viewModels
import com.seldedex.ma2.coupon.CouponSortKey
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.coupon.config.DetailStyle
import com.seldedex.ma2.coupon.config.NautilusCouponConfig
import com.seldedex.ma2.coupon.config.UseLimitType
import com.seldedex.ma2.coupon.viewmodel.CategoryListViewModel
import com.seldedex.ma2.coupon.viewmodel.CommonCouponListViewModel

/**
 * このSDKの標準的なクーポンリスト画面実装クラス
 * [AbstractCouponListFragment]を継承する
 */
abstract class AbstractCommonCouponListFragment(contentLayoutId: Int) :
    AbstractCouponListFragment(contentLayoutId) {

    protected companion object {
        const val ARG_CATEGORY_ID = "categoryId"
        const val ARG_CATEGORY_NAME = "categoryName"

        /**
         * Sentinel argument value meaning all categories; it leaves categoryId null, so the list
         * is not filtered.
         */
        const val CATEGORY_ID_ALL = -525840
    }

    protected var categoryId: Int? = null
    protected var categoryName: String? = null

    /**
     * Both view models are scoped to this fragment and created lazily on first access, which here
     * is in onCreate after super.onCreate.
     */
    override val viewModel: CommonCouponListViewModel by viewModels()
    override val categoryViewModel: CategoryListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned after super.onCreate so the list config is in place before the list is shown.
        couponListConfig = CommonCouponListConfig()

        // Bundle.getInt returns 0 for a missing key, so a bundle without ARG_CATEGORY_ID gives
        // categoryId 0, not null; with no arguments at all, categoryId stays null.
        arguments?.let { bundle ->
            if (bundle.getInt(ARG_CATEGORY_ID) != CATEGORY_ID_ALL) {
                categoryId = bundle.getInt(ARG_CATEGORY_ID)
            }
            categoryName = bundle.getString(ARG_CATEGORY_NAME)
        }

        viewModel.categoryId = categoryId

        // キー名と並び順の両方が設定から得られた場合のみソートキーを設定する
        viewModel.sortKeyList = CouponSortKey.KeyName.fromConfig(config.listCouponSortKeyName)?.let { keyName ->
            CouponSortKey.Order.fromConfig(config.listCouponSortKeyOrder)?.let { sortOrder ->
                listOf(CouponSortKey(keyName, sortOrder))
            }
        }
    }

    /**
     * Texts and the use-limit defaults come from the config passed in, while every drawable is a
     * fixed resource of this module.
     */
    inner class CommonCouponListItemViewConfig(
        private val config: NautilusCouponConfig
    ) : AbstractCouponListAdapter.CouponItemViewConfig {
        override val availablePeriodTextFormat: String
            get() = config.listCellAvailablePeriodTextFormat
        override val showUseConditionButtonText: String
            get() = config.listCellShowUseConditionButtonText
        override val showCouponUsageText: String
            get() = config.listCellShowCouponUsageText
        override val couponUsableText: String
            get() = config.listCellCouponUsableText
        override val unlimitUseButtonText: String
            get() = config.listCellUnlimitUseButtonText
        override val useButtonText: String
            get() = config.listCellUseButtonText
        override val closeButtonText: String
            get() = config.listCellCloseButtonText
        override val noImageDrawableRes: Int
            get() = R.drawable.ma_coupon_list_cell_no_image
        override val expireOverlayDrawableRes: Int
            get() = R.drawable.ma_coupon_list_cell_overlay_expire
        override val beforePublishOverlayDrawableRes: Int
            get() = R.drawable.ma_coupon_list_cell_overlay_before_publish
        override val usedOverlayDrawableRes: Int
            get() = R.drawable.ma_coupon_list_cell_overlay_used
        override val addFavoriteDrawableRes: Int
            get() = R.drawable.ma_coupon_list_cell_add_favorite_button
        override val removeFavoriteDrawableRes: Int
            get() = R.drawable.ma_coupon_list_cell_remove_favorite_button
        override val prizeOverlayDrawableRes: Int
            get() = R.drawable.ma_coupon_list_cell_overlay_icon_coupon_type_prize
        override val detailCouponUseLimitTextFormat: String
            get() = config.detailCouponUseLimitTextFormat
        override val defaultUseLimitType: UseLimitType
            get() = config.defaultUseLimitType
        override val defaultUseLimit: Int
            get() = config.defaultUseLimit
    }

    /**
     * Has no config field of its own, so config here resolves to the enclosing fragment's
     * property.
     */
    inner class CommonCouponListConfig : AbstractCouponListFragment.CouponListConfig {
        override val listNumberOfColumns: Int
            get() = config.listNumberOfColumns
        override val listDetailStyle: DetailStyle
            get() = config.listDetailScreenStyle
        override val listLoadingText: String
            get() = config.listLoadingText
        override val listEmptyTitle: String
            get() = config.listEmptyStateTitle
        override val listEmptyMessage: String
            get() = config.listEmptyStateMessage
        override val listEmptyStateShowReloadButton: Boolean
            get() = config.listEmptyStateShowReloadButton
        override val listErrorTitle: String
            get() = config.listLoadErrorTitle
        override val listErrorMessage: String
            get() = config.listLoadErrorMessage
        override val listReloadButtonText: String
            get() = config.listReloadButtonText
        /**
         * Builds a new item config on every access, each wrapping the fragment's current config.
         */
        override val itemViewConfig: AbstractCouponListAdapter.CouponItemViewConfig
            get() = CommonCouponListItemViewConfig(config)
    }
}
