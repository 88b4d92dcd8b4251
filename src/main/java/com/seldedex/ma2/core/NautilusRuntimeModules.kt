package com.seldedex.ma2.core

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.util.geo.NautilusGeoUtil
import com.seldedex.ma2.server_time.NautilusServerTime
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The modules that NautilusApp initializes. Modules add themselves again while the list is walked,
 * so it is copy-on-write and keeps no duplicates.
 */
object NautilusRuntimeModules {
    val modules: MutableList<NautilusModule> = object : CopyOnWriteArrayList<NautilusModule>(listOf(NautilusConfig, NautilusIdentify, NautilusGeoUtil, NautilusServerTime, NautilusContent)) {
        override fun add(element: NautilusModule): Boolean = addIfAbsent(element)
    }
}
