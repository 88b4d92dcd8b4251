package com.seldedex.ma2.shop.view

/**
 * Which field of a shop a text slot of a list row shows; elementName is its config value.
 */
enum class ShopItemTextElement(val elementName: String) {
    SHOP_NAME("shop_name"),
    ADDRESS("address"),
    DISTANCE("distance"),
    OPEN_TIME("open_time"),
    NONE("none"),
    ;

    companion object {
        /**
         * An unknown name shows nothing (NONE).
         */
        fun fromElementName(elementName: String): ShopItemTextElement =
            values().firstOrNull { it.elementName == elementName } ?: NONE
    }
}
