package com.seldedex.ma2.messaging

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

/**
 * Hands the in-app message module (and so its moduleapps-inappmessage.json) to the config module.
 */
class NautilusMessagingProvider : NautilusModuleProvider {
    override val initializePriority: Int = 3

    override fun provideNautilusModule(): NautilusModule = NautilusMessaging
}
