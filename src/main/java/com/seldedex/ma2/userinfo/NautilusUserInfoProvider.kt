package com.seldedex.ma2.userinfo

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

/**
 * Hands NautilusUserInfo to the config module, so that its moduleapps-userinfo.json is stored.
 */
class NautilusUserInfoProvider : NautilusModuleProvider {

    companion object {
        const val PRIORITY = 2
    }

    override val initializePriority: Int = PRIORITY
    override fun provideNautilusModule(): NautilusModule = NautilusUserInfo
}
