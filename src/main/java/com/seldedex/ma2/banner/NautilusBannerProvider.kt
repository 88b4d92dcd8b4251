package com.seldedex.ma2.banner

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

class NautilusBannerProvider : NautilusModuleProvider {

    companion object {
        const val PRIORITY = 3
    }

    /* ---------- Implements NautilusModuleProvider ---------- */
    /**
     * Always PRIORITY (3). The provided module is the NautilusBanner object itself.
     */
    override val initializePriority: Int = PRIORITY
    override fun provideNautilusModule(): NautilusModule = NautilusBanner
}
