package com.seldedex.ma2.view.top

/**
 * ナビゲーションボタンのモデルクラス
 */
data class NavButton (
    var navButtonImage: Int?,
    var navButtonName: String?
)
