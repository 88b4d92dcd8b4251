/*
 * Supplies the NautilusNotification object to the core as a module, initialized with priority 3.
 */
package com.seldedex.ma2.notification

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

internal class NautilusNotificationProvider : NautilusModuleProvider {
    companion object {
        /** 初期化優先度 */
        const val PRIORITY = 3
    }

    override val initializePriority: Int = PRIORITY

    override fun provideNautilusModule(): NautilusModule = NautilusNotification
}
