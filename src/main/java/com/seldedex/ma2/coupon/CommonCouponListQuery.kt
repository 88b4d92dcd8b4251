package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.api.CommonCouponListItem
import com.seldedex.ma2.coupon.api.CommonCouponListRequest

/**
 * 公開クーポン取得処理
 *
 * @param couponIdList     クーポンIDを指定<br>
 * > ※優先度1<br>
 * null の場合dateTime/categoryId/limit/offsetの指定が有効<br>
 * @param dateTime         クーポンの公開されている日時<br>
 * > ※優先度2<br>
 * null の場合categoryId/limit/offsetの指定が有効<br>
 * @param categoryIdList 操作対象のカテゴリID<br>
 * > ※優先度2<br>
 * dateTimeの指定値が無い場合は優先度2として取り扱い<br>
 * dateTimeの指定値がある場合は優先度3として取り扱われます<br>
 * @param limit		リミット
 * @param offset	オフセット
 * @param useCache キャッシュの参照/割り込み処理の有無(省略可)<br>
 * 1: キャッシュを使用する<br>
 * 0: キャッシュを使用しない<br>
 * デフォルト値: 0<br>
 * @param sortKeys ソートキーのリスト<br>
 * 設定順に左から優先してソートされます<br>
 * @return    公開クーポン取得情報
 */
internal suspend fun fetchCommonCouponList(couponIdList: List<Int>? = null,
                                        dateTime: NautilusZonedDateTime? = null,
                                        categoryIdList: List<Int>? = null,
                                        limit: Int? = null,
                                        offset: Int? = null,
                                        useCache: Boolean? = null,
                                        sortKeys: List<CouponSortKey>? = null) : List<CommonCouponListItem> {
    // A null or false useCache both become false, so the cache is used only when true is passed. An
    // omitted sortKeys stays null rather than becoming an empty list. cIdList and pIdList always
    // come from NautilusCoupon, not from the caller.
    val apiRequest = CommonCouponListRequest(
            appVersion = NautilusCoupon.nautilusAppInfo.appVersion,
            appLocale = NautilusCoupon.nautilusAppInfo.appLocale,
            osVersion = NautilusCoupon.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusCoupon.shopAccountAppId,
            cId = NautilusCoupon.cId,
            pId = NautilusCoupon.pId,
            couponIdList = couponIdList,
            checkDatetime = dateTime?.dateTimeString,
            categoryIdList = categoryIdList,
            limit = limit,
            offset = offset,
            useCache = useCache == true,
            sortKeys = sortKeys?.let { NautilusCoupon.convert(it) })
    val apiResponse = NautilusCoupon.apiClient.getCommonCouponList( apiRequest)
    // A response without items gives an empty list, so callers never receive null.
    return apiResponse.items ?: emptyList()
}
