package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent

/**
 * 店舗一覧の実装をしているクラスが、タグ検索画面への遷移が必要な場合に実装するインターフェース。
 */
interface NautilusShopSearchTagActivityIntentCreator {
    /**
     * タグ検索画面のインテントを作成する。
     *
     * @param context
     * @param selectedTagMap 事前に選択済みのタグ
     * @param selectedPrefectureCodeList 事前に選択済みの都道府県コードのリスト
     * @return インテント
     */
    fun createShopSearchTagActivityIntent(
        context: Context,
        selectedTagMap: Map<Int, List<ShopSearchTagForView>>,
        selectedPrefectureCodeList: List<Int>): Intent
}
