package com.seldedex.ma2.banner

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * バナーログ
 *
 * @property banner バナー
 * @property actionDatetime アクション日時
 * @property actionType アクション種別
 */
data class BannerLog(
    val banner: Banner,
    val actionDatetime: NautilusZonedDateTime,
    val actionType: BannerActionType
)
