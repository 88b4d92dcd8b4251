/*
 * Registers NautilusContent as a module through NautilusModuleProvider, with initialization
 * priority 3.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

class NautilusContentProvider : NautilusModuleProvider {

    companion object {
        const val PRIORITY = 3
    }

    override val initializePriority = PRIORITY

    /**
     * Returns the same NautilusContent instance on every call.
     */
    override fun provideNautilusModule(): NautilusModule = NautilusContent
}
