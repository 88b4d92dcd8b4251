package com.seldedex.ma2.shop.view

import androidx.annotation.DrawableRes

/**
 * Gives the drawable of a shop's pin on the search map. Set NautilusShop.shopPinImageProvider to
 * change it; NautilusBasicShopPinImageProvider is the default.
 */
interface NautilusShopPinImageProvider {
    @DrawableRes
    fun provideShopPinImageResource(shopInfo: ShopForView): Int
}
