/*
 * Registers NautilusShop as a module provider with a fixed initialization priority of 3.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

class NautilusShopProvider : NautilusModuleProvider {

    override val initializePriority: Int = PRIORITY

    override fun provideNautilusModule(): NautilusModule {
        // Returns the NautilusShop object itself, so every call gives the same instance.
        return NautilusShop
    }

    companion object {
        const val PRIORITY = 3
    }

}
