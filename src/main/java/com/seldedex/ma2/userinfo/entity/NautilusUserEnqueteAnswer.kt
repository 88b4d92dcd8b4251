package com.seldedex.ma2.userinfo.entity

/**
 * アンケート回答情報
 *
 * @property enqueteId アンケートID
 * @property enqueteTitle アンケート名
 * @property alias アンケート別名
 */
data class NautilusUserEnqueteAnswer(val enqueteId: Int, val enqueteTitle: String, val alias: String) {
    /** アンケート回答項目リスト
     *
     * * アンケートの回答項目それぞれの回答を格納したリストです。
     */
    val items: List<NautilusUserEnqueteAnswerItem> get() = _items
    /**
     * Declared outside the constructor, so the data class's equals, hashCode and toString ignore
     * items.
     */
    private val _items = mutableListOf<NautilusUserEnqueteAnswerItem>()

    /**
     * Replaces the whole list; an empty argument clears it.
     */
    fun updateEnqueteItems(enqueteItems: List<NautilusUserEnqueteAnswerItem>) {
        _items.clear()
        _items.addAll(enqueteItems)
    }
}
