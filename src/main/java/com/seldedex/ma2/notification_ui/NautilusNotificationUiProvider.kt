/*
 * Supplies the NautilusNotificationUi singleton as a Nautilus module and reports a fixed
 * initialization priority of 4; every call returns the same object.
 */
package com.seldedex.ma2.notification_ui

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

/**
 * NautilusNotificationUiProvider module provider
 */
class NautilusNotificationUiProvider : NautilusModuleProvider {
    companion object {
        const val PRIORITY = 4
    }

    override fun provideNautilusModule(): NautilusModule {
        return NautilusNotificationUi
    }

    override val initializePriority: Int = PRIORITY
}
