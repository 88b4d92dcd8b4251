/*
 * Orders pairs only by their integer first value and ignores the second element.
 */
package com.seldedex.ma2.content

import kotlin.comparisons.compareValues

private class PairFirstComparator<T> : Comparator<Pair<Int, T>> {
    override fun compare(left: Pair<Int, T>, right: Pair<Int, T>): Int {
        return compareValues(left.first, right.first)
    }
}
