/*
 * Exposes a launcher that starts the first-boot login screen for a result.
 */
package com.seldedex.ma2.app

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

/**
 * 初回ブート時ログイン画面のActivityLauncherを提供するinterface
 */
interface FirstBootLoginActivityLauncher {
    val startFirstBootLoginForResult: ActivityResultLauncher<Intent>
}
