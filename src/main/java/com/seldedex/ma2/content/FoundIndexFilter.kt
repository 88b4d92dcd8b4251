/*
 * Keeps only pairs whose index was found and drops entries with -1.
 */
package com.seldedex.ma2.content

private object FoundIndexFilter : (Pair<Int, Content>) -> Boolean {
    override fun invoke(it: Pair<Int, Content>): Boolean {
        return it.first != -1
    }
}
