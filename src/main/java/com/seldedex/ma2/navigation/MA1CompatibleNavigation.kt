package com.seldedex.ma2.navigation

/**
 * Legacy (MA1) path patterns and the MA2 path each one stands for. The detail paths keep the
 * "${content_id}" placeholder that the reused content handlers read, and every ma2Path is a
 * CoreAppNavigation path, so a bottom-tab host can match it against its tabs.
 */
enum class MA1CompatibleNavigation(val path: String, val ma2Path: String) {
    CONTENT_LIST("contents", CoreAppNavigation.CONTENT_LIST.path),
    COMMON_CONTENT_DETAIL("contents:\${content_id}", CoreAppNavigation.COMMON_CONTENT_DETAIL.path),
    PERSONALIZED_CONTENT_DETAIL("private_contents:\${content_id}", CoreAppNavigation.PERSONALIZED_CONTENT_DETAIL.path),
    SHOP_CONTENT_DETAIL("favorite_shop_contents:\${content_id}", CoreAppNavigation.SHOP_CONTENT_DETAIL.path),
    SCRATCH_LIST("scratch", CoreAppNavigation.LOTTERY_LIST.path),
}
