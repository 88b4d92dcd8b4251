/*
 * Pairs a content item with the position of its first matching ID in the favorite list, or -1 when
 * there is no match.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.FavoriteContentId

private class FavoriteIndexOf(private val favoriteContentIdList: List<FavoriteContentId>) :
    (Content) -> Pair<Int, Content> {

    override fun invoke(content: Content): Pair<Int, Content> {
        val index = favoriteContentIdList.indexOfFirst { it.contentId == content.contentId }
        return Pair(index, content)
    }
}
