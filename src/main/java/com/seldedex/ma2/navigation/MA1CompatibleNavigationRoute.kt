/*
 * Registers alternative path patterns from MA1CompatibleNavigation against existing handlers, so
 * each of these paths opens the same screen as its CoreAppNavigation counterpart; ScratchList
 * reuses the lottery list handler. The objects subclass CoreAppNavigationRoute, which lets
 * addRoutesFromNautilus list them together with the other routes.
 */
package com.seldedex.ma2.navigation

import com.seldedex.ma2.appnavigation.NautilusNavigation

@Suppress("FunctionName")
internal sealed class MA1CompatibleNavigationRoute(
    val path: String,
    val handler: NautilusNavigation.Handler
) {
    object ContentList : CoreAppNavigationRoute(
        MA1CompatibleNavigation.CONTENT_LIST.path,
        CoreAppNavigationRoute.ContentList.handler
    )

    object CommonContentDetail : CoreAppNavigationRoute(
        MA1CompatibleNavigation.COMMON_CONTENT_DETAIL.path,
        CoreAppNavigationRoute.CommonContentDetail.handler
    )

    object PersonalizedContentDetail : CoreAppNavigationRoute(
        MA1CompatibleNavigation.PERSONALIZED_CONTENT_DETAIL.path,
        CoreAppNavigationRoute.PersonalizedContentDetail.handler
    )

    object ShopContentDetail : CoreAppNavigationRoute(
        MA1CompatibleNavigation.SHOP_CONTENT_DETAIL.path,
        CoreAppNavigationRoute.ShopContentDetail.handler
    )

    object ScratchList : CoreAppNavigationRoute(
        MA1CompatibleNavigation.SCRATCH_LIST.path,
        CoreAppNavigationRoute.LotteryList.handler
    )
}
