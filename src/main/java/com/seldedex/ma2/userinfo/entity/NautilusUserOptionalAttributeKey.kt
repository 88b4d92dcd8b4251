/*
 * Names the ten optional attribute slots, one for each of option1 to option10.
 */
package com.seldedex.ma2.userinfo.entity

/**
 * ユーザーの拡張属性のキー
 */
enum class NautilusUserOptionalAttributeKey {
    OPTION1,
    OPTION2,
    OPTION3,
    OPTION4,
    OPTION5,
    OPTION6,
    OPTION7,
    OPTION8,
    OPTION9,
    OPTION10
}
