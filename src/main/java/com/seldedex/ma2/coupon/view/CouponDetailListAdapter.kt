/*
 * Binds coupon rows to the detail item layout: title, end date, main image, prize overlay,
 * favorite checkbox, notice link, state overlay, barcode, use-end date and action buttons.
 * onCreateViewHolder inflates the layout into a CouponDetailItemBindingHolder, and
 * onBindViewHolder has that holder bind the coupon and then reports the coupon id to
 * ViewLogListener. Each holder owns one main-thread coroutine scope, shared by the main image load
 * and the barcode load, and every bind cancels that scope's children before starting new loads.
 * The bind runs a fixed sequence of sections; for the LIMITED, BEFORE, HEADER and USED_LIMITED
 * states it returns after the overlay step, so the view-type sections that follow it are skipped.
 */
package com.seldedex.ma2.coupon.view

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.config.UseLimitType
import com.seldedex.ma2.coupon.databinding.ViewCouponListDetailItemBinding
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ktx.applyVerticalBaseDimensionRatio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Adds view logging to the base coupon list adapter; every other constructor argument is passed
 * straight to AbstractCouponListAdapter.
 */
class CouponDetailListAdapter(
    diffCallback: DiffUtil.ItemCallback<CouponForView>,
    imageLoader: ImageLoader,
    itemViewConfig: AbstractCouponListAdapter.CouponItemViewConfig,
    itemClickListener: AbstractCouponListAdapter.OnListItemClickListener<CouponForView>,
    favoriteButtonClickListener: AbstractCouponListAdapter.OnFavoriteButtonClickListener<CouponForView>,
    private val viewLogListener: ViewLogListener
) : AbstractCouponListAdapter(
    diffCallback = diffCallback,
    imageLoader = imageLoader,
    itemViewConfig = itemViewConfig,
    onListItemClickListener = itemClickListener,
    onFavoriteButtonClickListener = favoriteButtonClickListener
) {
    /**
     * Callback the adapter calls from onBindViewHolder each time a row with a coupon id is bound.
     */
    interface ViewLogListener {
        /**
         * グリッド(リスト)上のクーポンが表示された事をログ記録する際に使用するメソッド
         * @param position アダプタ上のクーポンの位置
         * @param couponId クーポンのID
         */
        fun onCouponShown(position: Int, couponId: Int)
    }

    /**
     * Binds the row first, then logs it, so a rebind of the same position, for example after
     * scrolling back, logs the coupon again.
     */
    override fun onBindViewHolder(holder: CouponListViewHolder, position: Int) {
        val coupon = getItem(position)
        holder.bind(coupon)

        if (coupon != null) {
            // A null item or a coupon without an id is still bound but is not reported to
            // viewLogListener.
            val couponId = coupon.couponId ?: return
            viewLogListener.onCouponShown(position, couponId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemBinding = ViewCouponListDetailItemBinding.inflate(inflater, parent, false)
        return CouponDetailItemBindingHolder(itemBinding)
    }

    /**
     * Holder for the detail layout; as an inner class it reads the adapter's imageLoader,
     * itemViewConfig and click listeners directly.
     */
    inner class CouponDetailItemBindingHolder(val binding: ViewCouponListDetailItemBinding) :
        CouponListViewHolder(binding) {

        /**
         * Main dispatcher, so the launched loads can write to the ImageViews without switching
         * threads; one scope per holder lets a single cancelChildren stop both the image and the
         * barcode load.
         */
        private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

        /**
         * A null coupon returns at once and leaves the views as the previous bind set them.
         */
        override fun bind(coupon: CouponForView?) {
            coupon ?: return
            // The image and barcode loads of the previous bind are cancelled.
            loadImageScope.coroutineContext.cancelChildren()
            with(binding) {
                // Set texts.
                textViewEndDatetime.text = coupon.useEndDatetimeText?.let { useEndDateText ->
                    DatetimeProvider.changeFormat(
                        useEndDateText, null,
                        itemViewConfig.availablePeriodTextFormat
                    )
                }

                // The title is cleared as well as hidden, so a recycled row never shows the
                // previous coupon's text.
                if (coupon.couponImageText == null) {
                    binding.textViewTitle.run {
                        text = null
                        visibility = View.GONE
                    }
                } else {
                    binding.textViewTitle.run {
                        text = coupon.couponImageText
                        visibility = View.VISIBLE
                    }
                }

                // Set image.
                imageViewCoupon.visibility = View.GONE
                // お気に入りボタンのステートリストを設定する
                checkboxFavorite.buttonDrawable =
                    ImagingUtil.createCheckboxStateListDrawable(
                        root.context,
                        itemViewConfig.removeFavoriteDrawableRes,
                        itemViewConfig.addFavoriteDrawableRes
                    )

                imageViewCoupon.visibility = View.VISIBLE
                constraint.applyVerticalBaseDimensionRatio(
                    imageViewCoupon,
                    0.75f,
                )
                // Picks the image with the smallest sortNo, with a null sortNo counted as
                // Int.MAX_VALUE; for sortNo values 3, null and 1 the image with 1 is used. A null
                // or empty list gives null.
                val couponModel = coupon.couponImageList?.minByOrNull { it.sortNo ?: Int.MAX_VALUE }
                // Holds the launched Job, or null when no image was chosen; only that null case is
                // handled synchronously below.
                val loadImageJob = couponModel?.let {
                    val request = ImageRequest.Builder(root.context)
                        .data(it.imagePath)
                        .build()
                    loadImageScope.launch {
                        val response = imageLoader.execute(request)
                        // A result without a drawable shows the configured no-image drawable
                        // instead of leaving the image empty.
                        if (response.drawable == null) {
                            imageViewCoupon.setImageResource(itemViewConfig.noImageDrawableRes)
                        } else {
                            imageViewCoupon.setImageDrawable(response.drawable)
                        }
                    }
                }
                // With no image to load, the no-image drawable is set at once, so a recycled row
                // does not keep the previous coupon's image.
                if (loadImageJob == null) {
                    imageViewCoupon.setImageResource(itemViewConfig.noImageDrawableRes)
                }
                // The prize overlay is cleared for other types because the ImageView is reused
                // between rows.
                if (coupon.couponType == CouponType.PRIZE) {
                    imageViewCouponOverlayPrize.setImageResource(
                        itemViewConfig.prizeOverlayDrawableRes)
                } else {
                    imageViewCouponOverlayPrize.setImageDrawable(null)
                }
                // Set favorite button.
                val flagFavorite = coupon.flagFavorite
                checkboxFavorite.apply {
                    // The old listener is removed first so that setting isChecked for this coupon
                    // does not fire the listener of the coupon previously bound here.
                    setOnCheckedChangeListener(null)
                    isChecked = flagFavorite == true
                    // The new state is written into the coupon object, so a later rebind of the
                    // same item shows it; the position passed on is read at click time, not at
                    // bind time.
                    setOnCheckedChangeListener { _, isChecked ->
                        coupon.flagFavorite = isChecked
                        checkboxFavorite.isChecked = isChecked
                        onFavoriteButtonClickListener.onClick(
                            absoluteAdapterPosition, coupon, isChecked)
                    }
                }

                // 利用規約テキスト/ボタン
                if (coupon.noticeText == null) {
                    textViewNoticeText.visibility = View.GONE
                    textViewNoticeText.text = null
                    textViewNoticeText.setOnClickListener(null)
                } else {
                    textViewNoticeText.visibility = View.VISIBLE
                    // The builder starts empty, so start is 0 and the underline covers the whole
                    // configured button label; the notice text itself is not shown here.
                    val containerTextBuilder = SpannableStringBuilder().apply {
                        val underLineSpan = UnderlineSpan()
                        val start = length
                        append(itemViewConfig.showUseConditionButtonText)
                        setSpan(underLineSpan, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    textViewNoticeText.text = containerTextBuilder
                    textViewNoticeText.setOnClickListener {
                        // The listener is nullable, so a click does nothing when none is set.
                        noticeTextClickClickListener?.onClick(binding.root, coupon)
                    }
                }

                Plank.v("表示判定 couponId:${coupon.couponId} state:${coupon.couponState}")

                // Chooses the overlay and the visibility of the available container by state; a
                // null state or any state not listed changes nothing here and falls through to the
                // view-type sections.
                when (coupon.couponState) {
                    CouponStateForView.AVAILABLE -> {
                        imageViewOverlay.visibility = View.GONE
                        containerAvailable.visibility = View.VISIBLE
                    }
                    CouponStateForView.LIMITED -> {
                        imageViewOverlay.visibility = View.VISIBLE
                        imageViewOverlay.setImageResource(itemViewConfig.expireOverlayDrawableRes)
                        containerAvailable.visibility = View.GONE
                        // Ends the bind here, so the view-type, barcode, period and button
                        // sections are not applied for this state.
                        return
                    }
                    CouponStateForView.BEFORE -> {
                        imageViewOverlay.visibility = View.VISIBLE
                        imageViewOverlay.setImageResource(
                            itemViewConfig.beforePublishOverlayDrawableRes)
                        containerAvailable.visibility = View.GONE
                        return
                    }
                    CouponStateForView.HEADER -> {
                        imageViewOverlay.visibility = View.GONE
                        containerAvailable.visibility = View.GONE
                        return
                    }
                    CouponStateForView.USED -> {
                        imageViewOverlay.visibility = View.VISIBLE
                        imageViewOverlay.setImageResource(itemViewConfig.usedOverlayDrawableRes)
                        // USED is the only overlay state that continues to the sections below; the
                        // three barcode view types keep the available container visible.
                        containerAvailable.visibility = when (coupon.couponViewType) {

                            // バーコード表示は利用済みであっても、バーコードを表示する
                            CouponViewType.UNLIMITED_SHOW_BARCODE,
                            CouponViewType.UNLIMITED_TEXT_SHOW_BARCODE,
                            CouponViewType.LIMITED_TEXT_SHOW_BARCODE -> {
                                View.VISIBLE
                            }
                            else -> {
                                View.GONE
                            }
                        }
                    }
                    CouponStateForView.USED_LIMITED-> {
                        imageViewOverlay.visibility = View.VISIBLE
                        imageViewOverlay.setImageResource(itemViewConfig.usedOverlayDrawableRes)
                        containerAvailable.visibility = View.GONE
                        return
                    }
                    else -> {
                    }
                }

                // Only UNLIMITED shows the text row without a barcode and its divider; every other
                // type hides both.
                when (coupon.couponViewType) {
                    // 使用期限無し表示の場合
                    CouponViewType.UNLIMITED -> {
                        textViewWithoutBarcode.apply {
                            visibility = View.VISIBLE
                            text = itemViewConfig.showCouponUsageText
                        }
                        viewWithoutBarcodeUpperDivider.visibility = View.VISIBLE
                    }
                    else ->  {
                        textViewWithoutBarcode.visibility = View.GONE
                        viewWithoutBarcodeUpperDivider.visibility = View.GONE
                    }
                }
                // バーコード表示部分
                when (coupon.couponViewType) {
                    CouponViewType.UNLIMITED_SHOW_BARCODE -> {
                        containerBarcodeUpperDivider.visibility = View.VISIBLE
                        containerBarcode.visibility = View.VISIBLE
                        textViewUseEndDatetimeBarcode.visibility = View.GONE
                        loadBarcodeImagePath(imageViewBarcode, coupon.barcodeImagePath)
                        textViewBarcode.text = coupon.barcode
                    }
                    CouponViewType.UNLIMITED_TEXT_SHOW_BARCODE, CouponViewType.LIMITED_TEXT_SHOW_BARCODE -> {
                        containerBarcodeUpperDivider.visibility = View.VISIBLE
                        containerBarcode.visibility = View.VISIBLE
                        // 使用終了日を表示する
                        val useDatetime = if (itemViewConfig.defaultUseLimitType == UseLimitType.FIXED_PERIOD) {
                            // With a fixed period the end shown is validEndDatetime, reformatted;
                            // a null value leaves the text null.
                            coupon.validEndDatetime?.let { created ->
                                DatetimeProvider.changeFormat(
                                    created,
                                    null,
                                    itemViewConfig.detailCouponUseLimitTextFormat
                                )
                            }
                        } else {
                            // Otherwise the end is the use time plus the use limit in hours, with
                            // the configured default when the coupon has none; a limit of 2 adds
                            // 120 minutes. If modifyDatetime returns null the text is null.
                            coupon.useDatetime?.let { created ->
                                @Suppress("SpellCheckingInspection")
                                DatetimeProvider.modifyDatetime(
                                    date = created,
                                    minute = (coupon.useLimit ?: itemViewConfig.defaultUseLimit) * 60,
                                )?.let { modifiedDate ->
                                    DatetimeProvider.changeFormat(
                                        modifiedDate,
                                        null,
                                        itemViewConfig.detailCouponUseLimitTextFormat
                                    )
                                }
                            }
                        }
                        // The date text is shown even when useDatetime is null, in which case it
                        // is empty.
                        textViewUseEndDatetimeBarcode.apply {
                            visibility = View.VISIBLE
                            text = useDatetime
                        }
                        loadBarcodeImagePath(imageViewBarcode, coupon.barcodeImagePath)
                        textViewBarcode.text = coupon.barcode
                    }
                    else -> {
                        // For types without a barcode, the barcode button listener is also
                        // cleared; the button section below sets it again for the types that use
                        // it.
                        containerBarcodeUpperDivider.visibility = View.GONE
                        containerBarcode.visibility = View.GONE
                        buttonBarcode.setOnClickListener(null)
                    }
                }

                // 利用可能期間
                when (coupon.couponViewType) {
                    CouponViewType.UNLIMITED_TEXT, CouponViewType.LIMITED_TEXT -> {
                        containerUseEndDatetimeUpperDivider.visibility = View.VISIBLE
                        containerUseEndDatetime.visibility = View.VISIBLE

                        // For the text types, the end date is formatted with the same format as
                        // the title row's end date, next to the configured usable label.
                        containerUseEndDatetime.apply {
                            textViewUseEndDatetime.text = coupon.useEndDatetimeText?.let {
                                useEndDatetimeText -> DatetimeProvider.changeFormat(
                                useEndDatetimeText, null,
                                itemViewConfig.availablePeriodTextFormat)
                            }
                            textViewUseEndDatetimeText.text =
                                itemViewConfig.couponUsableText
                        }
                    }
                    else -> {
                        containerUseEndDatetimeUpperDivider.visibility = View.GONE
                        containerUseEndDatetime.visibility = View.GONE
                    }
                }

                // ボタン表示はクーポン表示種別の序数で切り替える
                when (coupon.couponViewType?.ordinal) {
                    // Branches use the ordinal, the position of the value in CouponViewType's
                    // declaration order; a null view type gives a null ordinal and reaches the
                    // else branch. Here the barcode button toggles the barcode container on each
                    // click.
                    5 -> {
                        buttonUpperDivider.visibility = View.VISIBLE
                        buttonBarcode.apply {
                            visibility = View.VISIBLE
                            setText(itemViewConfig.closeButtonText)
                            setOnClickListener {
                                // The toggle reads the container's current visibility rather than
                                // a stored flag, so it starts from whatever the barcode section
                                // above set.
                                if (containerBarcode.visibility == View.VISIBLE) {
                                    containerBarcodeUpperDivider.visibility = View.GONE
                                    containerBarcode.visibility = View.GONE
                                    setText(itemViewConfig.unlimitUseButtonText)
                                } else {
                                    containerBarcodeUpperDivider.visibility = View.VISIBLE
                                    containerBarcode.visibility = View.VISIBLE
                                    setText(itemViewConfig.closeButtonText)
                                }
                            }
                        }
                        buttonUse.apply {
                            visibility = View.GONE
                            setOnClickListener(null)
                        }
                    }
                    // Same toggle as ordinal 5; the only difference is the label shown after
                    // hiding, useButtonText instead of unlimitUseButtonText.
                    7, 9 -> {
                        buttonUpperDivider.visibility = View.VISIBLE
                        buttonBarcode.apply {
                            visibility = View.VISIBLE
                            setText(itemViewConfig.closeButtonText)
                            setOnClickListener {
                                if (containerBarcode.visibility == View.VISIBLE) {
                                    containerBarcodeUpperDivider.visibility = View.GONE
                                    containerBarcode.visibility = View.GONE
                                    setText(itemViewConfig.useButtonText)
                                } else {
                                    containerBarcodeUpperDivider.visibility = View.VISIBLE
                                    containerBarcode.visibility = View.VISIBLE
                                    setText(itemViewConfig.closeButtonText)
                                }
                            }
                        }
                        buttonUse.apply {
                            visibility = View.GONE
                            setOnClickListener(null)
                        }
                    }
                    // These ordinals show only the use button, labelled with unlimitUseButtonText,
                    // which passes the row root and coupon to the nullable use listener.
                    1, 6 -> {
                        buttonUpperDivider.visibility = View.VISIBLE
                        buttonBarcode.apply {
                            visibility = View.GONE
                            setOnClickListener(null)
                        }
                        buttonUse.apply {
                            visibility = View.VISIBLE
                            setText(itemViewConfig.unlimitUseButtonText)
                            setOnClickListener {
                                useButtonClickListener?.onClick(root, coupon)
                            }
                        }
                    }
                    // Same as ordinals 1 and 6 except that the label is useButtonText.
                    3, 8 -> {
                        buttonUpperDivider.visibility = View.VISIBLE
                        buttonBarcode.apply {
                            visibility = View.GONE
                            setOnClickListener(null)
                        }
                        buttonUse.apply {
                            visibility = View.VISIBLE
                            setText(itemViewConfig.useButtonText)
                            setOnClickListener {
                                useButtonClickListener?.onClick(root, coupon)
                            }
                        }
                    }
                    else -> {
                        // Every other ordinal hides both buttons and their divider and drops their
                        // listeners.
                        buttonUpperDivider.visibility = View.GONE
                        buttonBarcode.apply {
                            visibility = View.GONE
                            setOnClickListener(null)
                        }
                        buttonUse.apply {
                            visibility = View.GONE
                            setOnClickListener(null)
                        }
                    }
                }
            }
        }

        /**
         * Loads a barcode image into the given view within the holder's scope, so the next bind's
         * cancelChildren also stops it.
         */
        private fun loadBarcodeImagePath(imageView: ImageView, barcodeImagePath: String?) {
            // Cleared first so the previous row's barcode is not shown while the new one loads,
            // and so it stays empty when the path is null.
            imageView.setImageDrawable(null)
            barcodeImagePath?.let {
                val request = ImageRequest.Builder(binding.root.context)
                    .data(it)
                    .build()
                request?.let {
                    loadImageScope.launch {
                        val response = imageLoader.execute(request)
                        // A result without a drawable leaves the view empty; unlike the main
                        // image, no fallback drawable is used.
                        imageView.setImageDrawable(response.drawable)
                    }
                }
            }
        }
    }
}
