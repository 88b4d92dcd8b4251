/*
 * Exposes the NautilusCoupon object as a module through NautilusModuleProvider, and reports a
 * fixed initialization priority of 3.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

class NautilusCouponProvider : NautilusModuleProvider {
    companion object {
        const val PRIORITY = 3
    }

    override fun provideNautilusModule(): NautilusModule = NautilusCoupon
    override val initializePriority: Int = PRIORITY
}
