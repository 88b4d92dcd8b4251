package com.seldedex.ma2.userinfo.entity

/**
 * アンケートの設問
 *
 * @property enqueteItemId 設問ID
 * @property enqueteItemTitle 設問名
 * @property enqueteAnswerType 回答形式
 * @property selectionItems 選択肢 (selection types only)
 * @property isRequired 回答必須
 * @property isUpdatable 回答変更可
 * @property selectedItem the option id answered so far (single selection)
 * @property selectedItems the option ids answered so far (multiple selection)
 * @property displayIndex 表示順
 */
data class NautilusUserEnqueteItem(
    val enqueteItemId: Int,
    val enqueteItemTitle: String,
    val enqueteAnswerType: NautilusUserEnqueteAnswerType,
    val selectionItems: List<NautilusUserEnqueteSelectionItem>?,
    val isRequired: Boolean,
    val isUpdatable: Boolean,
    val selectedItem: Int?,
    val selectedItems: List<Int>?,
    val displayIndex: Int?
)

/**
 * 選択肢
 *
 * @property id 選択肢ID
 * @property name 選択肢名
 */
data class NautilusUserEnqueteSelectionItem(val id: Int?, val name: String?)
