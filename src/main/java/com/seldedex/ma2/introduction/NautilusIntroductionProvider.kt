/*
 * Hands out the NautilusIntroduction singleton as its module and declares a fixed initialization
 * priority of 3.
 */
package com.seldedex.ma2.introduction

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

class NautilusIntroductionProvider: NautilusModuleProvider{
    override fun provideNautilusModule(): NautilusModule {
        return NautilusIntroduction
    }

    override val initializePriority: Int = PRIORITY

    companion object{
        const val PRIORITY = 3
    }
}
