/*
 * Lists content request kinds with their integer codes, which skip 7 to 9 and 14. fromTypeValue
 * scans every entry and returns the first with a matching code, or null for an unknown code, so 14
 * gives null.
 */
package com.seldedex.ma2.content.view

enum class ContentRequestType(val typeValue: Int) {
    /** コンテンツ一覧取得 */
    GET_COMMON_CONTENT_LIST(1),
    /** コンテンツ件数取得 */
    GET_COMMON_CONTENT_COUNT(2),
    /** パーソナルコンテンツ一覧取得 */
    GET_PRIVATE_CONTENT_LIST(3),
    /** パーソナルコンテンツ件数取得 */
    GET_PRIVATE_CONTENT_COUNT(4),
    /** お気に入り店舗別コンテンツ一覧取得 */
    GET_FAVORITE_SHOP_CONTENT_LIST(5),
    /** お気に入り店舗別コンテンツ件数取得 */
    GET_FAVORITE_SHOP_CONTENT_COUNT(6),
    /** お気に入り追加 */
    SET_FAVORITE_CONTENT(10),
    /** お気に入り削除 */
    DELETE_FAVORITE_CONTENT(11),
    /** お気に入りコンテンツ一覧取得 */
    GET_FAVORITE_CONTENT_LIST(12),
    /** コンテンツカテゴリリスト取得 */
    GET_CATEGORY_LIST(13),
    /** アプリ閲覧ログ送信 */
    SET_CONTENT_VIEW_LOG(15);

    companion object {
        fun fromTypeValue(value: Int): ContentRequestType? {
            return values().firstOrNull { it.typeValue == value }
        }
    }
}
