/*
 * Runs a Coil image request and puts the resulting drawable into the coupon detail screen's
 * barcode view.
 */
package com.seldedex.ma2.coupon.view

import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.coupon.databinding.FragmentCouponDetailBinding

/**
 * クーポンの使い方で指定されているバーコード画像を取得して画面上にセットします。
 */
internal suspend fun loadBarcodeImage(
    loader: ImageLoader,
    request: ImageRequest,
    binding: FragmentCouponDetailBinding
) {
    val result = loader.execute(request)
    // With no drawable, such as an error without an error placeholder, the view keeps its current
    // image.
    result.drawable?.let { drawable ->
        binding.imageViewBarcode.setImageDrawable(drawable)
    }
}
