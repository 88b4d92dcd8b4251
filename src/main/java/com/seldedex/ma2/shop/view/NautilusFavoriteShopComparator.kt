/*
 * Lets DiffUtil match favorite shops by shopId and treat a row as unchanged only when the whole
 * ShopForView is equal under ==.
 */
package com.seldedex.ma2.shop.view

import androidx.recyclerview.widget.DiffUtil

/**
 * ショップ情報コンパレータ
 */
object NautilusFavoriteShopComparator : DiffUtil.ItemCallback<ShopForView>() {
    override fun areItemsTheSame(oldItem: ShopForView, newItem: ShopForView)
        = oldItem.shopId == newItem.shopId
    override fun areContentsTheSame(oldItem: ShopForView, newItem: ShopForView)
        = oldItem == newItem
}
