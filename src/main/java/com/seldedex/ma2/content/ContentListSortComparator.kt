/*
 * Orders ContentForView items by the single field named in the given sort key: publish start,
 * publish end or sort number, read the same way from both sides.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.view.ContentForView

internal class ContentListSortComparator(private val firstSortKey: ContentSortKey): Comparator<ContentForView> {
    override fun compare(view: ContentForView, other: ContentForView): Int {
        val sortValue: Comparable<Any>? = when (firstSortKey.keyName) {
            ContentSortKey.KeyName.PUBLISH_START_DATE_TIME -> view.publishStartDatetime as Comparable<Any>?
            ContentSortKey.KeyName.PUBLISH_END_DATE_TIME -> view.publishEndDatetime as Comparable<Any>?
            ContentSortKey.KeyName.SORT_NUMBER -> view.sortNo as Comparable<Any>?
        }
        val sortValue1: Comparable<Any>? = when (firstSortKey.keyName) {
            ContentSortKey.KeyName.PUBLISH_START_DATE_TIME -> other.publishStartDatetime as Comparable<Any>?
            ContentSortKey.KeyName.PUBLISH_END_DATE_TIME -> other.publishEndDatetime as Comparable<Any>?
            ContentSortKey.KeyName.SORT_NUMBER -> other.sortNo as Comparable<Any>?
        }
        // compareValues treats null as smaller than any non-null value, so items lacking the
        // chosen field come first; two nulls compare equal.
        return compareValues(sortValue, sortValue1)
    }
}
