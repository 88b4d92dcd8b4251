package com.seldedex.ma2.coupon

import android.net.Uri
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * クーポン
 *
 * @property couponId クーポンID
 * @property couponManageTitle 管理用タイトル
 * @property couponImageText クーポンタイトル
 * @property couponText クーポン本文 (HTML may be given)
 * @property noticeText 注意事項
 * @property releaseDatetime 配信開始日時
 * @property closeDatetime 配信終了日時
 * @property useStartDatetime 使用開始日時
 * @property useEndDatetime 使用終了日時
 * @property barcode バーコード
 * @property barcodeImagePath バーコード画像URL
 * @property couponCode クーポンコード
 * @property maxSheet 最大発行枚数 (0 or null: unlimited)
 * @property useType 使用種別
 * @property useLimit 使用後の有効時間 (hours)
 * @property categoryIds カテゴリーIDリスト
 * @property sortNo ソート番号
 * @property searchWord 検索ワード
 * @property couponImageList クーポン画像リスト
 * @property couponUseDateTime 使用日時 (null: not used)
 * @property couponType クーポン種別
 * @property flagFavorite お気に入り登録済みか
 * @property useCount 使用回数
 * @property alias エイリアス
 * @property exchangeId 交換ID (prize coupons)
 */
data class Coupon(
    val couponId: Int,
    val couponManageTitle: String,
    val couponImageText: String?,
    val couponText: String?,
    val noticeText: String?,
    val releaseDatetime: NautilusZonedDateTime,
    val closeDatetime: NautilusZonedDateTime?,
    val useStartDatetime: NautilusZonedDateTime?,
    val useEndDatetime: NautilusZonedDateTime?,
    val barcode: String?,
    val barcodeImagePath: Uri?,
    val couponCode: String?,
    val maxSheet: Int?,
    val useType: CouponUseType?,
    val useLimit: Int?,
    val categoryIds: List<Int>?,
    val sortNo: Int?,
    val searchWord: String?,
    val couponImageList: List<CouponImage>?,
    val couponUseDateTime: NautilusZonedDateTime?,
    val couponType: CouponType?,
    val flagFavorite: Boolean?,
    val useCount: Int?,
    val alias: String?,
    val exchangeId: Int?
)
