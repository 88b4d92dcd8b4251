package com.seldedex.ma2.userinfo.entity

/**
 * アンケート回答項目情報
 *
 * アンケートの回答項目ごとの回答を表します。
 * 回答内容に応じたプロパティにサブタイプがインスタンスごとにデータを保持しています。
 *
 * @property enqueteItemId 回答項目ID
 */
sealed class NautilusUserEnqueteAnswerItem {
    /**
     * Each subtype fills only the property for its own kind and fixes the other two to null. Its
     * own value is nullable too, so tell kinds apart with an is check rather than by which
     * property is non-null.
     */
    abstract val enqueteItemId: Int

    /** 自由記述項目の回答内容
     *
     * ※自由記述項目以外の場合 `null`
     */
    abstract val inputText: String?

    /** 単一選択項目の回答内容
     *
     * ※単一選択項目以外の場合 `null`
     */
    abstract val selectedOptionId: Int?

    /** 複数選択項目の回答内容
     *
     * ※複数選択項目以外の場合 `null`
     */
    abstract val selectedOptionIds: List<Int>?

    /** [NautilusUserEnqueteAnswerItem]の単一選択式の項目回答
     *
     * @param enqueteItemId 回答項目ID
     * @param selectedOptionId 回答内容ID
     */
    data class SingleSelectAnswerItem(override val enqueteItemId: Int, override val selectedOptionId: Int?) :
            NautilusUserEnqueteAnswerItem() {
        override val inputText: String? = null
        override val selectedOptionIds: List<Int>? = null
    }

    /** [NautilusUserEnqueteAnswerItem]の複数選択式の項目回答
     *
     * @param enqueteItemId 回答項目ID
     * @param selectedOptionIds 回答内容IDリスト
     */
    data class MultiSelectAnswer(override val enqueteItemId: Int, override val selectedOptionIds: List<Int>?) :
            NautilusUserEnqueteAnswerItem() {
        override val inputText: String? = null
        override val selectedOptionId: Int? = null
    }

    /** [NautilusUserEnqueteAnswerItem]の自由記述式の項目回答
     *
     * @param enqueteItemId 回答項目ID
     * @param inputText 回答内容
     */
    data class FreeTextAnswer(override val enqueteItemId: Int, override val inputText: String?) :
            NautilusUserEnqueteAnswerItem() {
        override val selectedOptionId: Int? = null
        override val selectedOptionIds: List<Int>? = null
    }

    /** [NautilusUserEnqueteAnswerItem]の未対応項目種別の項目回答
     *
     * @param enqueteItemId 回答項目ID
     */
    data class UnknownTypeAnswer(override val enqueteItemId: Int) : NautilusUserEnqueteAnswerItem() {
        override val inputText: String? = null
        override val selectedOptionId: Int? = null
        override val selectedOptionIds: List<Int>? = null
    }
}
