package com.seldedex.ma2.userinfo

import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswer
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswerItem
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteGroup
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteItem

/**
 * アンケート回答のアップデートを管理するクラス. Like NautilusUserAttributeUpdater, it keeps the
 * loaded surveys as the origin and reports only the answers that differ from it.
 */
class NautilusUserEnqueteUpdater(private val originEnqueteGroups: List<NautilusUserEnqueteGroup>) {

    /** The current answer of each edited question, keyed by (enqueteId, enqueteItemId). */
    private val currentAnswers = linkedMapOf<Pair<Int, Int>, NautilusUserEnqueteAnswerItem>()

    /**
     * 単一選択の設問に回答する.
     * @param item 設問
     * @param selectedItemId 選択肢ID
     */
    fun selectItem(item: NautilusUserEnqueteItem, selectedItemId: Int) {
        putAnswer(item, NautilusUserEnqueteAnswerItem.SingleSelectAnswerItem(item.enqueteItemId, selectedItemId))
    }

    /** 単一選択の設問の回答を取り消す. */
    fun deselectItem(item: NautilusUserEnqueteItem) {
        putAnswer(item, NautilusUserEnqueteAnswerItem.SingleSelectAnswerItem(item.enqueteItemId, null))
    }

    /**
     * 複数選択の設問に回答する.
     * @param item 設問
     * @param selectedItemIds 選択肢IDリスト
     */
    fun selectItems(item: NautilusUserEnqueteItem, selectedItemIds: List<Int>) {
        putAnswer(item, NautilusUserEnqueteAnswerItem.MultiSelectAnswer(item.enqueteItemId, selectedItemIds))
    }

    /** 複数選択の設問の回答を取り消す. */
    fun deselectItems(item: NautilusUserEnqueteItem) {
        putAnswer(item, NautilusUserEnqueteAnswerItem.MultiSelectAnswer(item.enqueteItemId, null))
    }

    /**
     * アンケート回答を生成する.
     * @return 変更がない場合はnull、それ以外は変更のあった設問の回答をアンケートごとにまとめたリスト
     */
    fun build(): List<NautilusUserEnqueteAnswer>? {
        val answers = originEnqueteGroups.mapNotNull { group ->
            val items = group.items.mapNotNull { item ->
                currentAnswers[group.enqueteId to item.enqueteItemId]?.takeIf { isUpdated(item, it) }
            }
            if (items.isEmpty()) return@mapNotNull null
            NautilusUserEnqueteAnswer(group.enqueteId, group.enqueteTitle, group.alias ?: "")
                .apply { updateEnqueteItems(items) }
        }
        return answers.ifEmpty { null }
    }

    /** An item that belongs to none of the surveys is ignored. */
    private fun putAnswer(item: NautilusUserEnqueteItem, answer: NautilusUserEnqueteAnswerItem) {
        val group = originEnqueteGroups.firstOrNull { group -> group.items.any { it === item } }
            ?: originEnqueteGroups.firstOrNull { group -> group.items.contains(item) }
            ?: return
        currentAnswers[group.enqueteId to item.enqueteItemId] = answer
    }

    /** Compares with the answer loaded with the survey; a missing list counts as no selection. */
    private fun isUpdated(item: NautilusUserEnqueteItem, answer: NautilusUserEnqueteAnswerItem): Boolean =
        when (answer) {
            is NautilusUserEnqueteAnswerItem.MultiSelectAnswer ->
                answer.selectedOptionIds.orEmpty().toSet() != item.selectedItems.orEmpty().toSet()
            else -> answer.selectedOptionId != item.selectedItem
        }
}
