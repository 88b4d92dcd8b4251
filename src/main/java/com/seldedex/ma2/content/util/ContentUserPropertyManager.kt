/*
 * Keeps one process-wide list of favorited content and reports it as analytics user properties.
 * Paging sources merge each loaded page into the list item by item, while
 * replaceFavoriteContentUserProperty overwrites the list outright. Both paths then push the IDs
 * and titles of the whole list and send them.
 */
package com.seldedex.ma2.content.util

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.content.view.ContentForView

object ContentUserPropertyManager {

    /**
     * Shared by every caller, and changed only through the two public methods.
     */
    private val favoriteContentList: MutableList<ContentForView> = mutableListOf()

    /** お気に入りコンテンツの有無をユーザープロパティとして登録 */
    fun setFavoriteContentUserProperty(contentList: List<ContentForView>): ContentUserPropertyManager {
        contentList.forEach {
            setFavoriteContentList(it)
        }
        sendUserProperty()
        return this
    }

    /** パラメータで与えたリストでお気に入りコンテンツリストを上書き */
    fun replaceFavoriteContentUserProperty(contentList: List<ContentForView>): ContentUserPropertyManager {
        favoriteContentList.clear()
        favoriteContentList.addAll(contentList)
        sendUserProperty()
        return this
    }

    /** 保持しているお気に入りコンテンツリストからそのコンテンツIDリスト、コンテンツ名リストのユーザープロパティを送信 */
    private fun sendUserProperty() {
        // コンテンツIDの登録
        NautilusAnalytics.setUserProperty(
            "\u304a\u6c17\u306b\u5165\u308a\u30b3\u30f3\u30c6\u30f3\u30c4ID",
            favoriteContentList.mapNotNull { it.contentId }
        )

        // コンテンツタイトルの登録
        NautilusAnalytics.setUserProperty(
            "\u304a\u6c17\u306b\u5165\u308a\u30b3\u30f3\u30c6\u30f3\u30c4\u30bf\u30a4\u30c8\u30eb",
            favoriteContentList.map { it.contentTitle ?: "-" }
        )

        // Called after both properties are set, so one send carries the IDs with null entries
        // dropped and the titles with null shown as "-".
        NautilusAnalytics.sendUserProperty()
    }

    /** お気に入り済みコンテンツリスト更新（お気に入り登録済み & リストに含まれない → 追加） || (お気に入り未登録 & リストに含まれる → 削除) */
    private fun setFavoriteContentList(content: ContentForView) {
        // Matching is by contentId; a null flagFavorite leaves the list unchanged, as does a
        // favorite that is already present.
        val matchContent = favoriteContentList.firstOrNull { it.contentId == content.contentId }
        if (content.flagFavorite == true && matchContent == null) {
            favoriteContentList.add(content)
        } else if (content.flagFavorite == false && matchContent != null) {
            favoriteContentList.remove(matchContent)
        }
    }
}
