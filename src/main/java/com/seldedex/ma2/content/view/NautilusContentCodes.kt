/*
 * Holds the string keys used for fragment result registrations and bundles when moving to content
 * detail or the favorites list.
 */
package com.seldedex.ma2.content.view

internal object NautilusContentCodes {
    /**
     * コンテンツ詳細へ遷移する際のフラグメントリクエストキー(start)
     */
    internal const val REGISTER_KEY_CONTENT_DETAIL = "contentDetail"

    /**
     * お気に入り一覧へ遷移する際のフラグメントリクエストキー(start)
     */
    internal const val REGISTER_KEY_FAVORITE_CONTENT_LIST = "favoriteContentList"

    /**
     * コンテンツIDのバンドルキー(start/result)
     */
    internal const val ARG_CONTENT_ID = "contentId"
}
