package com.seldedex.ma2.introduction.entity

import androidx.annotation.DrawableRes

import com.seldedex.ma2.view.NautilusRecyclerViewItem

import java.io.Serializable

/**
 * イントロ画面のリストのアイテム
 * @property headerTitle ヘッダ情報
 * @property backgroundImage 背景画像リソースのID
 */
data class NautilusIntroductionListItem(
    override val headerTitle: String? = null,
    @DrawableRes val backgroundImage: Int
) : Serializable, NautilusRecyclerViewItem
