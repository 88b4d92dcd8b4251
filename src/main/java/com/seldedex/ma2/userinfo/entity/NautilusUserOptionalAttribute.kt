/*
 * Holds the ten optional user attributes. Every value starts null, so a fresh instance has no
 * attributes until NautilusUserInfoConverter copies the server's values in.
 */
package com.seldedex.ma2.userinfo.entity

/**
 * ユーザーの拡張属性. Like NautilusUserAttribute, each value pairs a public read-only getter with
 * an internal backing value.
 */
class NautilusUserOptionalAttribute {
    val option1: String? get() = _option1
    /**
     * Internal visibility limits writes to this module, while the getter above lets apps read the
     * value.
     */
    internal var _option1: String? = null

    val option2: String? get() = _option2
    internal var _option2: String? = null

    val option3: String? get() = _option3
    internal var _option3: String? = null

    val option4: String? get() = _option4
    internal var _option4: String? = null

    val option5: String? get() = _option5
    internal var _option5: String? = null

    val option6: String? get() = _option6
    internal var _option6: String? = null

    val option7: String? get() = _option7
    internal var _option7: String? = null

    val option8: String? get() = _option8
    internal var _option8: String? = null

    val option9: String? get() = _option9
    internal var _option9: String? = null

    val option10: String? get() = _option10
    internal var _option10: String? = null
}
