package com.seldedex.ma2.content.view

/**
 * コンテンツ閲覧ログの参照元区分; [typeValue] is sent as the view log's view type, with the values of
 * [com.seldedex.ma2.content.ContentLogType].
 */
enum class ContentBrowseType(val typeValue: Int) {
    /** コンテンツ詳細の閲覧 */
    DETAIL(1),

    /** コンテンツ本文のURLのタップ */
    TAP_URL(2)
}
