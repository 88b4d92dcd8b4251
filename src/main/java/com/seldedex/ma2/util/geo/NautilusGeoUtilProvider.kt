/*
 * Provides the NautilusGeoUtil module at initialize priority 2, the same value
 * NautilusUserInfoProvider uses.
 */
package com.seldedex.ma2.util.geo

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

class NautilusGeoUtilProvider : NautilusModuleProvider {
    override fun provideNautilusModule(): NautilusModule = NautilusGeoUtil

    override val initializePriority: Int = PRIORITY

    companion object {
        const val PRIORITY = 2
    }
}
