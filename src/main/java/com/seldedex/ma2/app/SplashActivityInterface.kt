package com.seldedex.ma2.app

/**
 * スプラッシュ画面が提供するinterface
 */
interface SplashActivityInterface {
    /**
     * Leaves the splash for the main screen.
     */
    fun transitFromSplash()
}
