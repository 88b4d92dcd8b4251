package com.seldedex.ma2.content

import android.net.Uri
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * お知らせコンテンツ
 *
 * @property contentId コンテンツID
 * @property contentTitle コンテンツタイトル
 * @property contentText テキスト
 * @property publishStartDateTime 公開開始日時
 * @property publishEndDateTime 公開終了日時
 * @property eventStartDateTime イベント開始日時
 * @property eventEndDateTime イベント終了日時
 * @property barcodeText バーコードテキスト
 * @property barcodeImageUrl バーコード画像URL
 * @property categoryIds カテゴリーIDリスト
 * @property sortNumber ソート番号
 * @property contentImages お知らせコンテンツ画像リスト
 * @property contentType 表示タイプ
 */
data class Content(
    val contentId: Int,
    // 管理用タイトル
    internal val contentManageTitle: String,
    val contentTitle: String?,
    val contentText: String,
    val publishStartDateTime: NautilusZonedDateTime,
    val publishEndDateTime: NautilusZonedDateTime?,
    val eventStartDateTime: NautilusZonedDateTime?,
    val eventEndDateTime: NautilusZonedDateTime?,
    val barcodeText: String?,
    val barcodeImageUrl: Uri?,
    val categoryIds: List<Int>?,
    val sortNumber: Int?,
    // 検索ワード
    internal val searchWord: String?,
    val contentImages: List<ContentImage>?,
    val contentType: ContentType?,
    // アプリ利用ユーザーがお気に入りに登録したかどうか
    val isFavorited: Boolean?
)
