package com.seldedex.ma2.introduction.entity

import java.io.Serializable

/**
 * イントロ画面のリスト
 * @property items 表示順のページ
 */
data class NautilusIntroductionList(
    val items: List<NautilusIntroductionListItem>
) : Serializable
