/*
 * Binds coupon items to vertically listed rows: onCreateViewHolder inflates a row binding for each
 * holder, and onBindViewHolder passes the item at a position to that holder's bind. The holder
 * sets the row margins, starts a coroutine that loads the coupon's lowest-sorted image through the
 * shared ImageLoader, and sets overlays for prize type and coupon state. It also wires the
 * favorite checkbox and the row click to the listeners held by the base adapter, and fills in the
 * end date and title. Each holder keeps its own image request and job, and attach and detach
 * events keep them in step with the view.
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
import com.seldedex.ma2.coupon.databinding.ViewCouponListItemBinding
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ktx.applyVerticalBaseDimensionRatio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * クーポン一覧の縦表示用のアダプター
 *
 * @param imageLoader クーポンの画像の読み込みに使用する[ImageLoader]
 * @param itemViewConfig レイアウト時に使用する[AbstractCouponListAdapter.CouponItemViewConfig]
 * @param itemClickListener クーポンの押下時に実行する処理
 * @param favoriteButtonClickListener お気に入りボタンの押下時に実行する処理
 */
class CouponLinearListAdapter(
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
        return CouponListItemBindingHolder(
            ViewCouponListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CouponListViewHolder, position: Int) {
        val coupon = getItem(position)
        holder.bind(coupon)
    }

    /**
     * [ViewCouponListItemBinding]を持つ[CouponListViewHolder]
     */
    inner class CouponListItemBindingHolder(val binding: ViewCouponListItemBinding) :
        CouponListViewHolder(binding) {
        /**
         * Each holder has its own scope on the Main dispatcher, so a finished load can set the
         * drawable on the binding directly.
         */
        private val loadImageScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)
        /**
         * imageJob is the last launched load, and imageRequest is kept so that load can be issued
         * again after a detach.
         */
        private var imageJob: Job? = null
        private var imageRequest: ImageRequest? = null

        init {
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    val request = imageRequest
                    // Only a load that detach cancelled is restarted, so a job that is finished or
                    // still running does not reload on re-attach.
                    if (request != null && imageJob?.isCancelled == true) loadImage(request)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    // Stops an in-flight load while the row is off the window.
                    imageJob?.cancel()
                }
            })
        }

        /**
         * A null drawable from the loader falls back to noImageDrawableRes, and the launched job
         * is stored in imageJob through also.
         */
        private fun loadImage(request: ImageRequest): Job =
            loadImageScope.launch {
                val drawable = imageLoader.execute(request).drawable
                if (drawable != null) {
                    binding.imageViewCoupon.setImageDrawable(drawable)
                } else {
                    binding.imageViewCoupon.setImageResource(itemViewConfig.noImageDrawableRes)
                }
            }.also { imageJob = it }

        override fun bind(coupon: CouponForView?) {
            // A null item returns at once and leaves the recycled row's views as they were.
            if (coupon == null) return
            binding.constraint.applyVerticalBaseDimensionRatio(binding.imageViewCoupon, 0.75f)
            (itemView.layoutParams as? RecyclerView.LayoutParams)?.apply {
                // At density 2.0 the first row gets (2.0 * 16).toInt() = 32 px above it, and other
                // rows use the coupon_vertical_margin dimension.
                topMargin =
                    if (this@CouponListItemBindingHolder.absoluteAdapterPosition == 0) {
                        (itemView.context.resources.displayMetrics.density * 16).toInt()
                    } else {
                        itemView.context.resources.getDimensionPixelSize(R.dimen.coupon_vertical_margin)
                    }
                // Only the last row by layoutPosition gets the 16dp bottom space, and every other
                // row gets 0, so rows are spaced by their top margins.
                bottomMargin =
                    if (layoutPosition == itemCount - 1) {
                        (itemView.context.resources.displayMetrics.density * 16).toInt()
                    } else {
                        0
                    }
                // Assigning layoutParams again makes the changed margins take effect on the next
                // layout.
                itemView.layoutParams = this
            }
            // The previous load is cancelled and its request cleared first, so a late result for
            // the last coupon cannot overwrite this row, and re-attach will not restart it.
            imageJob?.cancel()
            imageRequest = null
            // Picks the image with the smallest sortNo, and a null sortNo counts as Int.MAX_VALUE,
            // so sortNos [3, null, 1] choose 1; a null or empty list yields a null job.
            val bitmapJob: Job? =
                coupon.couponImageList
                    ?.minByOrNull { it.sortNo ?: Int.MAX_VALUE }
                    ?.let { couponImage ->
                        val request =
                            ImageRequest.Builder(binding.root.context)
                                .data(couponImage.imagePath)
                                .build()
                        imageRequest = request
                        loadImage(request)
                    }
            if (bitmapJob == null) {
                // No image will load, so the placeholder is shown at once.
                binding.imageViewCoupon.setImageResource(itemViewConfig.noImageDrawableRes)
            }

            if (coupon.couponType == CouponType.PRIZE) {
                binding.imageViewCouponOverlayPrize.setImageResource(itemViewConfig.prizeOverlayDrawableRes)
            } else {
                // Clears any prize overlay left on a reused row.
                binding.imageViewCouponOverlayPrize.setImageDrawable(null)
            }

            // クーポンのお気に入り設定状態の変更イベントのリスナーを作成
            binding.checkboxFavorite.apply {
                // 先にnullを指定して以前設定されたリスナーを削除
                setOnCheckedChangeListener(null)
                // 表示時にリスナーでの判定でロジックが走らないようにする
                isChecked = (coupon.flagFavorite ?: false)
                setOnCheckedChangeListener { _, isChecked ->
                    coupon.flagFavorite = isChecked
                    // Setting the same value again does not re-run this listener, because
                    // CompoundButton only notifies on a change.
                    binding.checkboxFavorite.isChecked = isChecked
                    // The position is read at click time, so it reflects moves since bind.
                    onFavoriteButtonClickListener.onClick(absoluteAdapterPosition, coupon, isChecked)
                }
            }

            // クーポンの利用状態からクーポンの表示状態を決定
            when (coupon.couponState) {
                // Each branch sets visibility as well as the image because holders are reused, and
                // states not listed fall to the else branch, which leaves the overlay as it was.
                CouponStateForView.AVAILABLE -> {
                    binding.imageViewOverlay.visibility = View.GONE
                }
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
                CouponStateForView.USED,
                CouponStateForView.USED_LIMITED -> {
                    binding.imageViewOverlay.visibility = View.VISIBLE
                    binding.imageViewOverlay.setImageResource(itemViewConfig.usedOverlayDrawableRes)
                }
                else -> {
                    /* do nothing */
                }
            }

            // お気に入りチェックボックスの表示画像を設定
            binding.checkboxFavorite.apply {
                // A new state-list drawable is built on every bind from the remove and add
                // favorite resources in the config.
                buttonDrawable =
                    ImagingUtil.createCheckboxStateListDrawable(
                        binding.root.context,
                        itemViewConfig.removeFavoriteDrawableRes,
                        itemViewConfig.addFavoriteDrawableRes
                    )
            }
            // A null end datetime leaves the text view empty.
            binding.textViewEndDatetime.text =
                coupon.useEndDatetimeText?.let { useEndDatetime ->
                    DatetimeProvider.changeFormat(
                        useEndDatetime,
                        null,
                        itemViewConfig.availablePeriodTextFormat
                    )
                }

            // Blank text such as "  " hides the title the same way null does.
            if (coupon.couponImageText.isNullOrBlank()) {
                binding.textViewTitle.text = null
                binding.textViewTitle.visibility = View.GONE
            } else {
                binding.textViewTitle.text = coupon.couponImageText
                binding.textViewTitle.visibility = View.VISIBLE
            }
            // アイテムのクリックリスナーを設定
            binding.root.setOnClickListener {
                Plank.v("onItemClick:${absoluteAdapterPosition}")
                // Sends the coupon captured at bind time with the position at the time of the
                // click.
                onListItemClickListener.onItemClick(absoluteAdapterPosition, coupon)
            }
        }
    }
}
