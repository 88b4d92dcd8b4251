package com.seldedex.ma2.banner

import android.content.Context
import com.seldedex.ma2.banner.view.NautilusBannerListView

/**
 * バナーデータの読み込み＆リスト表示のViewを作成して取得
 *
 * @param context Viewを生成するコンテキスト
 *
 * @return バナーリストViewの [NautilusBannerListView]
 */
internal suspend fun getBannerListViewBody(context: Context): NautilusBannerListView = NautilusBannerListView(context).apply { initialize() }
