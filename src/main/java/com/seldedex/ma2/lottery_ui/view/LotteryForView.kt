package com.seldedex.ma2.lottery_ui.view

import android.net.Uri
import com.seldedex.ma2.lottery.LotteryType

/**
 * くじ情報（画面表示用）: the publish datetimes are API-format strings.
 */
data class LotteryForView(
    val lotteryId: Int,
    val lotteryTitle: String?,
    val alias: String?,
    val imagePath: Uri?,
    val imageAspectRatio: Double?,
    val publishStartDatetime: String,
    val publishEndDatetime: String?,
    val lotteryType: LotteryType,
    val isRepeat: Boolean,
    val isCompleted: Boolean
)
