/*
 * Default pin provider that returns the same map pin drawable for every shop, whatever its data.
 */
package com.seldedex.ma2.shop.view

import com.seldedex.ma2.shop.R

/**
 * Nautilus標準の店舗画像プロバイダ
 */
object NautilusBasicShopPinImageProvider : NautilusShopPinImageProvider {
    override fun provideShopPinImageResource(shopInfo: ShopForView): Int {
        return R.drawable.ma_shop_map_pin_image
    }
}
