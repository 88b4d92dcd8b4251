/*
 * Builds map marker icons from drawable resources. A VectorDrawable is rendered into an ARGB
 * bitmap at its intrinsic size, because fromResource takes only bitmap images. Any other drawable
 * goes to fromResource directly. The pin variant asks the configured pin image provider for a
 * resource per shop and feeds it through the same conversion.
 */
package com.seldedex.ma2.shop.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.VectorDrawable

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.seldedex.ma2.shop.NautilusShop

/**
 * 画像リソース（IntRes）からMap用のBitmapDescriptorを作成する。
 */
internal fun Fragment.createBitmapDescriptor(@DrawableRes imageRes: Int): BitmapDescriptor {
    // requireContext throws if the fragment is detached. A null drawable is not a VectorDrawable,
    // so it falls to the fromResource branch.
    val drawable = ContextCompat.getDrawable(requireContext(), imageRes)
    return if (drawable is VectorDrawable) {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Without bounds matching the canvas, the vector would draw at zero size.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        BitmapDescriptorFactory.fromBitmap(bitmap)
    } else {
        BitmapDescriptorFactory.fromResource(imageRes)
    }
}

/**
 * 店舗情報画面用の店舗アイコン画像を取得する。
 */
internal fun Fragment.createShopPinImageBitmapDescriptor(shopInfo: ShopForView): BitmapDescriptor {
    return createBitmapDescriptor(NautilusShop.shopPinImageProvider.provideShopPinImageResource(shopInfo))
}
