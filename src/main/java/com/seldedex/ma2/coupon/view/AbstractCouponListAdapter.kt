/*
 * Base for the paged coupon list adapters, which bind CouponForView items through subclass view
 * holders. It holds the image loader, the display config and the click callbacks that those
 * holders use. The item and favorite listeners are fixed at construction. The use-button and
 * notice-text listeners start null and are set later through their setters, so subclasses must
 * allow for null.
 */
package com.seldedex.ma2.coupon.view

import android.view.View
import androidx.annotation.DrawableRes
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import coil.ImageLoader
import com.seldedex.ma2.coupon.config.UseLimitType

abstract class AbstractCouponListAdapter(
    diffCallback: DiffUtil.ItemCallback<CouponForView>,
    protected val imageLoader: ImageLoader,
    protected val itemViewConfig: CouponItemViewConfig,
    protected val onListItemClickListener: OnListItemClickListener<CouponForView>,
    protected val onFavoriteButtonClickListener: OnFavoriteButtonClickListener<CouponForView>
) : PagingDataAdapter<CouponForView, AbstractCouponListAdapter.CouponListViewHolder>(diffCallback) {
    fun interface OnListItemClickListener<TI> {
        fun onItemClick(position: Int, item: TI)
    }

    fun interface OnFavoriteButtonClickListener<T> {
        fun onClick(position: Int, item: T, newState: Boolean)
    }

    // 利用ボタンクリック通知
    fun interface OnUseButtonClickListener {
        fun onClick(v: View, coupon: CouponForView)
    }
    /**
     * Stays null until setOnUseButtonClickListener is called; passing null clears it again.
     */
    protected var useButtonClickListener: OnUseButtonClickListener? = null
    fun setOnUseButtonClickListener(listener: OnUseButtonClickListener?) {
        this.useButtonClickListener = listener
    }

    // 「ご利用の条件を見る」クリック通知
    fun interface OnNoticeTextClickClickListener {
        fun onClick(v: View, coupon: CouponForView)
    }
    /**
     * Same lifecycle as useButtonClickListener: null until its setter runs, and it can be reset to
     * null.
     */
    protected var noticeTextClickClickListener: OnNoticeTextClickClickListener? = null
    fun setOnNoticeTextClickClickListener(listener: OnNoticeTextClickClickListener?) {
        this.noticeTextClickClickListener = listener
    }

    interface CouponItemViewConfig {
        @get:DrawableRes
        val expireOverlayDrawableRes: Int
        @get:DrawableRes
        val usedOverlayDrawableRes: Int
        @get:DrawableRes
        val prizeOverlayDrawableRes: Int
        @get:DrawableRes
        val beforePublishOverlayDrawableRes: Int

        val useButtonText: String
        val unlimitUseButtonText: String
        val showUseConditionButtonText: String
        val availablePeriodTextFormat: String
        @get:DrawableRes
        val noImageDrawableRes: Int

        @get:DrawableRes
        val addFavoriteDrawableRes: Int
        @get:DrawableRes
        val removeFavoriteDrawableRes: Int

        val couponUsableText: String
        val defaultUseLimit: Int
        val defaultUseLimitType: UseLimitType
        val detailCouponUseLimitTextFormat: String
        val closeButtonText: String
        val showCouponUsageText: String
    }

    /**
     * Declared inner so holders can reach the adapter's protected loader, config and listeners;
     * bind takes a nullable coupon because PagingDataAdapter.getItem returns null for
     * placeholders.
     */
    abstract inner class CouponListViewHolder(binding: ViewBinding)
        : RecyclerView.ViewHolder(binding.root) {
        abstract fun bind(coupon: CouponForView?)
    }

    companion object {
        /**
         * Evaluates to 0.75f.
         */
        const val FIX_ASPECT_RATIO = 3.0f / 4.0f
    }
}
