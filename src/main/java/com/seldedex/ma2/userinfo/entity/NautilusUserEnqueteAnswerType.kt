package com.seldedex.ma2.userinfo.entity

/**
 * 設問の回答形式
 *
 * @property typeValue the code that the user info API sends
 */
enum class NautilusUserEnqueteAnswerType(val typeValue: Int) {
    FREE_TEXT(1),
    SINGLE_SELECTION(2),
    MULTIPLE_SELECTION(3),
    /** A code this version does not know; answered with UnknownTypeAnswer. */
    UNKNOWN(-1);

    companion object {
        @JvmStatic
        fun fromTypeValue(typeValue: Int?): NautilusUserEnqueteAnswerType =
            values().firstOrNull { it.typeValue == typeValue } ?: UNKNOWN
    }
}
