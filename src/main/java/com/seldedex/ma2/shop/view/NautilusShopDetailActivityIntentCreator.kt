package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent

interface NautilusShopDetailActivityIntentCreator {

    /**
     * 店舗詳細画面を開くIntentを生成する
     * @param context Context
     * @param shopId 店舗ID
     * @return 店舗詳細画面を開くIntent
     */
    fun createShopDetailActivityIntent(context: Context, shopId: Int): Intent

}
