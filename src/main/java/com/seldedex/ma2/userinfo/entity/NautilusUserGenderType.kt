package com.seldedex.ma2.userinfo.entity

/**
 * 性別種別
 *
 * @property typeValue the code that the user info API sends and receives
 */
enum class NautilusUserGenderType(val typeValue: Int) {
    MALE(1),
    FEMALE(2),
    OTHER(3);

    companion object {
        /** Null for a null or unknown code. */
        @JvmStatic
        fun fromTypeValue(typeValue: Int?): NautilusUserGenderType? =
            values().firstOrNull { it.typeValue == typeValue }
    }
}
