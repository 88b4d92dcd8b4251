/*
 * Hands the lottery UI singleton to the base module system, with a fixed initialization priority.
 */
package com.seldedex.ma2.lottery_ui

import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider

/**
 * くじ演出モジュールのモジュールプロバイダ
 */
class NautilusLotteryUIProvider : NautilusModuleProvider {
    companion object { const val PRIORITY = 4 }		// 初期化優先度

    /**
     * Returns the same object on every call.
     */
    override fun provideNautilusModule(): NautilusModule = NautilusLotteryUI
    override val initializePriority: Int = PRIORITY
}
