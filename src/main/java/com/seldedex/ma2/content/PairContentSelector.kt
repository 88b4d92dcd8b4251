/*
 * Drops the index from an index-content pair and returns the content.
 */
package com.seldedex.ma2.content

private object PairContentSelector : (Pair<Int, Content>) -> Content {
    override fun invoke(it: Pair<Int, Content>): Content {
        return it.second
    }
}
