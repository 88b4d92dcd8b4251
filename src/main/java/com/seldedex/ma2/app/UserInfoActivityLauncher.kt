/*
 * Lets other code start the member attribute and survey screen for a result.
 */
package com.seldedex.ma2.app

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

/**
 * 会員属性・アンケート画面のActivityLauncherを提供するinterface
 */
interface UserInfoActivityLauncher {
    val startUserInfoForResult: ActivityResultLauncher<Intent>
}
