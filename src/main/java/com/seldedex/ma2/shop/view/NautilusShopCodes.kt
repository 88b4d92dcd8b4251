/*
 * Holds the string keys that the shop screens use for Intent extras and for registered result
 * keys. ARG_SELECTED_PREF_CODE_LIST is also the key under which the prefecture picker returns its
 * result.
 */
package com.seldedex.ma2.shop.view

internal object NautilusShopCodes {

    /** 店舗ID(Intent用) */
    const val ARG_SHOP_ID = "shopId"

    /** 都道府県コードリスト(Intent用) */
    const val ARG_SELECTED_PREF_CODE_LIST = "selectedPrefectureCodeList"

    /** 都道府県未選択 */
    const val REGISTER_KEY_PREFECTURE = "prefecture"

    /** 店舗詳細戻る */
    const val REGISTER_KEY_SHOP_DETAIL = "shopDetail"

    /** 店舗検索フリーワード戻る */
    const val REGISTER_KEY_SHOP_SEARCH_WORD = "shopSearchWord"

    /** 店舗絞り込みタグリスト(Intent用) */
    const val ARG_SELECTED_TAG_ID_LIST = "selectedTagIdList"

    /** 店舗タグ絞り込み戻る */
    const val REGISTER_KEY_SHOP_SEARCH_TAG = "shopSearchTag"

}
