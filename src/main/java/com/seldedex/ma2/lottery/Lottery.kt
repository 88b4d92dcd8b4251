package com.seldedex.ma2.lottery

import android.net.Uri
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * くじ情報
 */
data class Lottery(
    val lotteryId: Int,
    val lotteryTitle: String?,
    val alias: String?,
    val imagePath: Uri?,
    val imageAspectRatio: Double?,
    val publishStartDatetime: NautilusZonedDateTime,
    val publishEndDatetime: NautilusZonedDateTime?,
    val lotteryType: LotteryType,
    /** 繰り返し抽選できるくじか */
    val isRepeat: Boolean,
    /** 抽選済みか（繰り返しのくじでは今の抽選間隔のうちに） */
    val isCompleted: Boolean
)
