/*
 * Runs a Coil request for the coupon image, then either shows the drawable with the coupon's
 * aspect ratio or hides the view with ratio 1.
 */
package com.seldedex.ma2.coupon.view

import androidx.core.view.isVisible
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.view.ktx.applyHorizontalBaseDimensionRatio

/**
 * クーポンの表示で指定されている画像を取得して画面上にセットします。
 */
internal suspend fun loadCouponImage(
    loader: ImageLoader,
    request: ImageRequest,
    fragment: CouponDetailFragment,
    couponImage: CouponImageForView
) {
    // Suspends until the request completes, so the caller needs a coroutine.
    val result = loader.execute(request)
    val drawable = result.drawable

    /**
     * 画像が設定されなかった場合は、横幅一杯にして画像縦幅は見た目上0で処理します。
     */
    var visible = false

    if (drawable != null) {
        visible = true
        fragment.binding.imageViewCoupon.apply {
            setImageDrawable(drawable)
            isVisible = true
        }

        // A coupon without an aspectRatio falls back to 1f.
        fragment.binding.constraint.applyHorizontalBaseDimensionRatio(
            fragment.binding.imageViewCoupon,
            couponImage.aspectRatio ?: 1f
        )
    }

    // Reached only when the request returned no drawable, so the view is hidden and any earlier
    // ratio is replaced by 1f.
    if (!visible) {
        fragment.binding.imageViewCoupon.apply {
            isVisible = false
        }
        fragment.binding.constraint.applyHorizontalBaseDimensionRatio(
            fragment.binding.imageViewCoupon,
            1f,
        )
    }
}
