package com.seldedex.ma2.banner

import android.content.Context
import com.seldedex.ma2.banner.view.NautilusBannerCarouselView

/**
 * バナーデータの読み込み＆カルーセル表示のViewを作成して取得
 *
 * @param context Viewを生成するコンテキスト
 *
 * @return バナーカルーセルViewの [NautilusBannerCarouselView]
 */
internal suspend fun getBannerCarouselViewBody(context: Context): NautilusBannerCarouselView =
    NautilusBannerCarouselView(context).apply { initialize() }
