/*
 * Maps user info data between the API's wire classes and the public entities. It covers optional
 * attributes in both directions, survey questions coming from the server, and survey answers going
 * to it. Nulls are handled per method: a null optional-attribute object maps to null, a null
 * question list maps to an empty list, and an unknown answer code maps to UNKNOWN.
 */
package com.seldedex.ma2.userinfo.entity

import com.seldedex.ma2.userinfo.api.EnqueteAnswer
import com.seldedex.ma2.userinfo.api.EnqueteAnswerItem
import com.seldedex.ma2.userinfo.api.EnqueteItemData
import com.seldedex.ma2.userinfo.api.UserInfoOptionalAttribute

/**
 * Converts between the user info entities and the types the user info API sends.
 */
internal object NautilusUserInfoConverter {

    /** Null when the server sent no optional attributes. */
    fun convertUserOptionalAttribute(opt: UserInfoOptionalAttribute?): NautilusUserOptionalAttribute? =
        opt?.let {
            // The entity's values are public read-only, so they are written through the internal
            // backing vars, which only this module can reach.
            NautilusUserOptionalAttribute().apply {
                _option1 = it.option1
                _option2 = it.option2
                _option3 = it.option3
                _option4 = it.option4
                _option5 = it.option5
                _option6 = it.option6
                _option7 = it.option7
                _option8 = it.option8
                _option9 = it.option9
                _option10 = it.option10
            }
        }

    /**
     * The reverse of convertUserOptionalAttribute, passed by position: the ten arguments must stay
     * in the order option1 to option10 of the constructor.
     */
    fun convertOpt(options: NautilusUserOptionalAttribute?): UserInfoOptionalAttribute? =
        options?.let {
            UserInfoOptionalAttribute(
                it.option1, it.option2, it.option3, it.option4, it.option5,
                it.option6, it.option7, it.option8, it.option9, it.option10
            )
        }

    /** A survey without questions gives an empty list. */
    fun convertUserEnqueteItemList(items: List<EnqueteItemData>?): List<NautilusUserEnqueteItem> =
        items.orEmpty().map { item ->
            NautilusUserEnqueteItem(
                enqueteItemId = item.enqueteItemId,
                enqueteItemTitle = item.title,
                enqueteAnswerType = NautilusUserEnqueteAnswerType.fromTypeValue(item.answerType),
                selectionItems = item.selectionItems?.map { NautilusUserEnqueteSelectionItem(it.id, it.name) },
                isRequired = item.isRequired,
                isUpdatable = item.isUpdatable,
                selectedItem = item.selectedItem,
                selectedItems = item.selectedItems,
                displayIndex = item.displayIndex
            )
        }

    /**
     * Each answer's enqueteId becomes enqueteManageId. An empty answer list gives an empty list.
     */
    fun convertEnqueteAnswerList(answers: List<NautilusUserEnqueteAnswer>): List<EnqueteAnswer> =
        answers.map { answer ->
            EnqueteAnswer(
                answer.enqueteId,
                answer.items.map {
                    // Copied by position in the order of EnqueteAnswerItem's constructor: item id,
                    // input text, single option id, then option id list.
                    EnqueteAnswerItem(it.enqueteItemId, it.inputText, it.selectedOptionId, it.selectedOptionIds)
                }
            )
        }
}
