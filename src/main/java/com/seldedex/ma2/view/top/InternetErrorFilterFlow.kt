/*
 * Wraps a Boolean flow so that each collection passes only `true` values downstream, because the
 * wrapping collector drops every `false` before it reaches the real collector.
 */
package com.seldedex.ma2.view.top

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun Flow<Boolean>.InternetErrorFilterFlow() = object : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        this@InternetErrorFilterFlow.collect(InternetErrorFilterCollector(collector))
}

private class InternetErrorFilterCollector(
        private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            collector.emit(value)
        }
    }
}
