/*
 * Lists the path pattern for each screen the app can be sent to. A ${name} segment marks a
 * parameter, and those names are the keys the route handlers read from their parameter map.
 */
package com.seldedex.ma2.navigation

enum class CoreAppNavigation(val path: String) {
    /**
     * The backslash keeps ${url} as literal text instead of Kotlin string interpolation, so the
     * placeholder itself reaches NautilusNavigation.register.
     */
    URL("\${url}"),
    REDIRECTOR("web:\${redirect_key}"),

    // クーポン
    COUPON_LIST("common_coupon"),
    COUPON_DETAIL("common_coupon:\${coupon_id}"),
    PERSONALIZED_COUPON_DETAIL("individual_coupon:\${coupon_id}"),
    SHOP_COUPON_DETAIL("common_active_coupon:\${coupon_id}"),
    PRIZE_COUPON_DETAIL("individual_active_coupon:\${coupon_id}"),
    FAVORITE_COUPON_LIST("favorite_coupon"),

    // お店
    SHOP_SEARCH("shop_search"),
    SHOP_DETAIL("shop_detail:\${shop_id}"),
    FAVORITE_SHOP("shop_favorite"),
    SHOP_LIST("shop_list"),

    // コンテンツ
    CONTENT_LIST("content"),
    COMMON_CONTENT_DETAIL("content:\${content_id}"),
    PERSONALIZED_CONTENT_DETAIL("private_content:\${content_id}"),
    SHOP_CONTENT_DETAIL("favorite_shop_content:\${content_id}"),
    FAVORITE_CONTENT_LIST("favorite_content"),

    // その他
    NOTIFICATION_LIST("pushbox"),
    LOTTERY_LIST("lottery"),
    LOTTERY_DETAIL("lottery:\${lottery_id}"),
}
