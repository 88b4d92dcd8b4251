/*
 * Lets other code start the introduction screen through this launcher and receive the screen's
 * result.
 */
package com.seldedex.ma2.app

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

/**
 * イントロダクション画面のActivityLauncherを提供するinterface
 */
interface IntroductionActivityLauncher {
    val startIntroductionForResult: ActivityResultLauncher<Intent>
}
