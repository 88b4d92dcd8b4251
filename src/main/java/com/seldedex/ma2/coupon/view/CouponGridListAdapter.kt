/*
 * Provides the grid-cell adapter for coupon lists: each view holder wraps an inflated grid item
 * binding and refills it from a CouponForView on every bind. Each holder owns a main-thread
 * coroutine scope. Its pending image load is cancelled at the start of each bind, so a load begun
 * for the holder's previous coupon cannot set its drawable afterwards. A bind sets margins by
 * position, loads the lowest-sortNo image and sets overlays from coupon type and state. It then
 * rewires the favorite checkbox, fills expiry and title text, and routes taps to the listeners of
 * the base adapter.
 */
package com.seldedex.ma2.coupon.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import coil.ImageLoader
import coil.request.ImageRequest

import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.coupon.databinding.ViewCouponGridItemBinding
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * All constructor arguments are handed unchanged to the base adapter; this subclass only adds
 * grid-specific holder creation and binding.
 */
class CouponGridListAdapter(
    diffCallback: DiffUtil.ItemCallback<CouponForView>,
    imageLoader: ImageLoader,
    itemViewConfig: AbstractCouponListAdapter.CouponItemViewConfig,
    itemClickListener: AbstractCouponListAdapter.OnListItemClickListener<CouponForView>,
    favoriteButtonClickListener: AbstractCouponListAdapter.OnFavoriteButtonClickListener<CouponForView>
) :
    AbstractCouponListAdapter(
        diffCallback,
        imageLoader,
        itemViewConfig,
        itemClickListener,
        favoriteButtonClickListener
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponListViewHolder {
        // The parent is passed so the layout root's params resolve against the RecyclerView, while
        // false leaves attaching the view to the RecyclerView itself.
        val binding = ViewCouponGridItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CouponGridItemBindingHolder(binding)
    }

    override fun onBindViewHolder(holder: CouponListViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * CouponGridList用ViewHolder
     */
    inner class CouponGridItemBindingHolder(private val binding: ViewCouponGridItemBinding) :
        CouponListViewHolder(binding) {

        /**
         * One scope per holder, living as long as the holder; Dispatchers.Main lets the launched
         * load write to the ImageView directly.
         */
        private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

        /**
         * クーポン情報をViewに設定する
         *
         * @param coupon 表示するクーポン
         */
        override fun bind(coupon: CouponForView?) {
            // A null item returns before any view is touched, so the holder keeps whatever its
            // previous bind set.
            if (coupon == null) {
                return
            }

            // 先頭の2件と末尾の項目でitemViewに設定する上下マージンを変える
            (itemView.layoutParams as? RecyclerView.LayoutParams)
                ?.apply {
                    // Adapter positions 0 and 1 get a 16dp top margin converted by screen density,
                    // e.g. density 2.75 gives 44px; every other cell uses coupon_vertical_margin.
                    topMargin = if (
                        this@CouponGridItemBindingHolder.absoluteAdapterPosition == 0 ||
                        this@CouponGridItemBindingHolder.absoluteAdapterPosition == 1
                    ) {
                        (itemView.context.resources.displayMetrics.density * 16).toInt()
                    } else {
                        itemView.context.resources.getDimensionPixelSize(
                            R.dimen.coupon_vertical_margin
                        )
                    }
                    // With 10 items, layoutPosition 9 matches itemCount - 1 and gets the 16dp
                    // bottom margin, while position 8 gets 0.
                    bottomMargin = if (
                        layoutPosition == itemCount ||
                        layoutPosition == itemCount - 1
                    ) {
                        (itemView.context.resources.displayMetrics.density * 16).toInt()
                    } else {
                        // Zero also clears a bottom margin left by an earlier bind at the end; the
                        // params are then reassigned to itemView so the new margins are applied.
                        0
                    }
                }
                ?.let { itemView.layoutParams = it }
            // 前回bindの画像読み込みを取り消す
            loadImageScope.coroutineContext.cancelChildren()
            // 画像
            val loadImageJob: Job? =
                // 一番sortNoが若い画像を表示する
                coupon.couponImageList?.minByOrNull { it.sortNo ?: Int.MAX_VALUE }
                    ?.let { targetCouponImage ->
                        val loadImageRequest = ImageRequest.Builder(binding.root.context)
                            .data(targetCouponImage.imagePath)
                            .build()
                        // A null sortNo counts as Int.MAX_VALUE, so images with sortNo 3, null and
                        // 1 yield the one with 1; a null or empty list gives no job and the
                        // no-image resource right away. If the finished request has no drawable,
                        // the no-image resource is shown too.
                        loadImageScope.launch {
                            val result = imageLoader.execute(loadImageRequest)
                            // 画像設定
                            result.drawable?.let {
                                binding.imageViewCoupon.setImageDrawable(it)
                            } ?: run {
                                // 画像なし時の画像設定
                                binding.imageViewCoupon.setImageResource(
                                    itemViewConfig.noImageDrawableRes
                                )
                            }
                        }
                    }

            // 画像が存在しない場合
            if (loadImageJob == null) {
                // 画像なし時の画像設定
                binding.imageViewCoupon.setImageResource(itemViewConfig.noImageDrawableRes)
            }

            // プライズオーバーレイ画像
            if (coupon.couponType == CouponType.PRIZE) {
                // 表示
                binding.imageViewCouponOverlayPrize.setImageResource(itemViewConfig.prizeOverlayDrawableRes)
            } else {
                // 非表示(imageResourceを未指定)
                binding.imageViewCouponOverlayPrize.setImageDrawable(null)
            }

            // お気に入りボタン
            binding.checkboxFavorite.let { checkbox ->
                // 状態設定時にリスナーが呼ばれないよう、一度OnCheckedChangeListenerの登録を解除
                checkbox.setOnCheckedChangeListener(null)
                // A null favorite flag is shown as unchecked.
                coupon.flagFavorite?.let {
                    checkbox.isChecked = it
                } ?: run {
                    checkbox.isChecked = false
                }
                // The tap writes the new state into the coupon object itself, so a later bind of
                // the same object shows it; the position is read at tap time.
                checkbox.setOnCheckedChangeListener { _, isChecked ->
                    // お気に入りボタンタップでフラグを切り替え
                    coupon.flagFavorite = isChecked
                    checkbox.isChecked = isChecked
                    onFavoriteButtonClickListener.onClick(
                        absoluteAdapterPosition,
                        coupon,
                        isChecked
                    )
                }
            }
            // クーポン状態オーバーレイ
            when (coupon.couponState) {
                // Every state sets visibility explicitly, because a recycled holder may still show
                // the overlay of its previous coupon.
                CouponStateForView.AVAILABLE -> {
                    binding.imageViewOverlay.visibility = View.GONE
                }
                // 期限切れオーバーレイ画像をset
                CouponStateForView.LIMITED -> {
                    binding.imageViewOverlay.visibility = View.VISIBLE
                    binding.imageViewOverlay.setImageResource(itemViewConfig.expireOverlayDrawableRes)
                }
                CouponStateForView.BEFORE -> {
                    binding.imageViewOverlay.visibility = View.VISIBLE
                    binding.imageViewOverlay.setImageResource(itemViewConfig.beforePublishOverlayDrawableRes)
                }
                CouponStateForView.HEADER -> {
                    binding.imageViewOverlay.visibility = View.GONE
                }
                // 使用済みオーバーレイ画像をset
                CouponStateForView.USED, CouponStateForView.USED_LIMITED -> {
                    binding.imageViewOverlay.visibility = View.VISIBLE
                    binding.imageViewOverlay.setImageResource(itemViewConfig.usedOverlayDrawableRes)
                }
            }
            // 有効期限
            binding.textViewEndDatetime.text = coupon.useEndDatetimeText
                ?.let { datetimeString ->
                    DatetimeProvider.changeFormat(
                        datetimeString,
                        null,
                        itemViewConfig.availablePeriodTextFormat,
                    )
                }
            // タイトルtext
            coupon.couponImageText?.let { titleText ->
                binding.textViewTitle.text = titleText
                // Like the expiry text, which becomes null when useEndDatetimeText is null, the
                // title is set on every bind.
                binding.textViewTitle.visibility = View.VISIBLE
            } ?: run {
                // Without a title the text is cleared and hidden with GONE, so it takes no space
                // and no earlier title remains.
                binding.textViewTitle.text = null
                binding.textViewTitle.visibility = View.GONE
            }
            // Rebuilt on each bind: the active-state drawable is the remove-favorite resource and
            // the not-active one the add-favorite resource.
            binding.checkboxFavorite.buttonDrawable = ImagingUtil.createCheckboxStateListDrawable(
                context = binding.root.context,
                stateActiveDrawableRes = itemViewConfig.removeFavoriteDrawableRes,
                stateNotActiveDrawableRes = itemViewConfig.addFavoriteDrawableRes
            )
            // Replaced on each bind so the click captures this coupon; the position is logged and
            // forwarded as it stands when tapped.
            binding.root.setOnClickListener {
                Plank.i(
                    message = "onItemClick:$absoluteAdapterPosition",
                    categoryId = App.Category.COUPON_PRESENTATION
                )
                onListItemClickListener.onItemClick(absoluteAdapterPosition, coupon)
            }
        }
    }
}
