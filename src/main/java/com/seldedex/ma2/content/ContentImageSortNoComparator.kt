/*
 * Orders content images by ascending sortNo.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.view.ContentImageForView

/**
 * コンテンツ画像の順番を実現するための比較
 */
class ContentImageSortNoComparator<T> : Comparator<ContentImageForView> {
    public override fun compare(a: ContentImageForView, b: ContentImageForView): Int {
        // compareValues treats a null sortNo as smaller than any non-null value.
        return compareValues(a.sortNo, b.sortNo)
    }
}
