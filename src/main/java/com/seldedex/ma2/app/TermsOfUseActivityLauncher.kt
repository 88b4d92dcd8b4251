/*
 * Lets other code start the terms-of-use screen and receive its result.
 */
package com.seldedex.ma2.app

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

/**
 * 利用規約画面のActivityLauncherを提供するinterface
 */
interface TermsOfUseActivityLauncher {
    val startTermsOfUseForResult: ActivityResultLauncher<Intent>
}
