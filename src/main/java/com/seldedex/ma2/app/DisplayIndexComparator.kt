/*
 * Orders enquete items by ascending displayIndex; any other element type throws
 * ClassCastException.
 */
package com.seldedex.ma2.app

import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteItem

internal class DisplayIndexComparator<T> : Comparator<T> {
	override fun compare(o1: T, o2: T) =
			compareValues((o1 as NautilusUserEnqueteItem).displayIndex, (o2 as NautilusUserEnqueteItem).displayIndex)
}
