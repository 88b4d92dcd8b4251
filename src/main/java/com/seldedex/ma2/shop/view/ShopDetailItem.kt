package com.seldedex.ma2.shop.view

/**
 * A section of the shop detail screen; typeValue is its name in the detailVisibleItems config.
 */
enum class ShopDetailItem(val typeValue: String) {
    SHOP_MAP("shop_map"),
    SHOP_NAME("shop_name"),
    SHOP_IMAGE("shop_image"),
    SHOP_LINK("shop_link"),
    BUSINESS_HOUR("business_hour"),
    HOLIDAY("holiday"),
    BUDGET_FOR_DAYTIME("budget_for_daytime"),
    BUDGET_FOR_NIGHTTIME("budget_for_nighttime"),
    AVERAGE_BUDGET("average_budget"),
    APPEAL("appeal"),
    ADS_MESSAGE("ads_message"),
    SHOP_ADDRESS("shop_address"),
    SHOP_TEL("shop_tel"),
    BUSINESS_NAME("business_name"),
    ACCESS("access"),
    EMERGENCY_NOTIFICATION("emergency_notification"),
    DISTANCE("distance"),
    SHOP_TAGS("shop_tags"),
    ;

    companion object {
        /**
         * Exact, case-sensitive match; an unknown string returns null.
         */
        fun fromTypeValue(typeValue: String): ShopDetailItem? =
            values().firstOrNull { it.typeValue == typeValue }
    }
}
