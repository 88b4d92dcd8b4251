package com.seldedex.ma2.navigation

import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.appnavigation.NautilusNavigation

/**
 * Pairs a navigation path pattern with the handler that serves it. Sealed, so the routes defined
 * here are the full set.
 */
internal sealed class CoreAppNavigationRoute(
    val path: String,
    val handler: NautilusNavigation.Handler
) {
    object CouponList :
        CoreAppNavigationRoute(
            CoreAppNavigation.COUPON_LIST.path,
            CouponNavigationHandler.CommonCouponList
        )

    object CouponDetail :
        CoreAppNavigationRoute(
            CoreAppNavigation.COUPON_DETAIL.path,
            CouponNavigationHandler.CommonCouponDetail
        )

    object PersonalizedCouponDetail :
        CoreAppNavigationRoute(
            CoreAppNavigation.PERSONALIZED_COUPON_DETAIL.path,
            CouponNavigationHandler.PersonalizedCouponDetail
        )

    object ShopCouponDetail :
        CoreAppNavigationRoute(
            CoreAppNavigation.SHOP_COUPON_DETAIL.path,
            CouponNavigationHandler.ShopCouponDetail
        )

    object PrizeCouponDetail :
        CoreAppNavigationRoute(
            CoreAppNavigation.PRIZE_COUPON_DETAIL.path,
            CouponNavigationHandler.PrizeCouponDetail
        )

    object FavoriteCouponList :
        CoreAppNavigationRoute(
            CoreAppNavigation.FAVORITE_COUPON_LIST.path,
            CouponNavigationHandler.FavoriteCouponList
        )

    object ShopSearch :
        CoreAppNavigationRoute(
            CoreAppNavigation.SHOP_SEARCH.path,
            ShopNavigationHandler.ShopSearch
        )

    object ShopDetail :
        CoreAppNavigationRoute(
            CoreAppNavigation.SHOP_DETAIL.path,
            ShopNavigationHandler.ShopDetail
        )

    object FavoriteShopList :
        CoreAppNavigationRoute(
            CoreAppNavigation.FAVORITE_SHOP.path,
            ShopNavigationHandler.FavoriteShopList
        )

    object ShopList :
        CoreAppNavigationRoute(
            CoreAppNavigation.SHOP_LIST.path,
            ShopNavigationHandler.ShopList
        )

    object ContentList :
        CoreAppNavigationRoute(
            CoreAppNavigation.CONTENT_LIST.path,
            ContentNavigationHandler.ContentList
        )

    object CommonContentDetail :
        CoreAppNavigationRoute(
            CoreAppNavigation.COMMON_CONTENT_DETAIL.path,
            ContentNavigationHandler.CommonContentDetail
        )

    object PersonalizedContentDetail :
        CoreAppNavigationRoute(
            CoreAppNavigation.PERSONALIZED_CONTENT_DETAIL.path,
            ContentNavigationHandler.PersonalizedContentDetail
        )

    object ShopContentDetail :
        CoreAppNavigationRoute(
            CoreAppNavigation.SHOP_CONTENT_DETAIL.path,
            ContentNavigationHandler.ShopContentDetail
        )

    object FavoriteContentList :
        CoreAppNavigationRoute(
            CoreAppNavigation.FAVORITE_CONTENT_LIST.path,
            ContentNavigationHandler.FavoriteContentList
        )

    object NotificationList :
        CoreAppNavigationRoute(
            CoreAppNavigation.NOTIFICATION_LIST.path,
            PushNavigationHandler.NotificationList
        )

    object LotteryList :
        CoreAppNavigationRoute(
            CoreAppNavigation.LOTTERY_LIST.path,
            LotteryNavigationHandler.LotteryList
        )

    /**
     * Url and Redirector use the basic handlers rather than a feature handler.
     */
    object Url :
        CoreAppNavigationRoute(
            CoreAppNavigation.URL.path,
            BasicNavigationHandler.Url
        )

    object Redirector :
        CoreAppNavigationRoute(
            CoreAppNavigation.REDIRECTOR.path,
            BasicNavigationHandler.Redirector
        )
}

/**
 * Registers every route with NautilusNavigation in list order. The legacy MA1 paths appear
 * alongside the current ones, and Url, whose pattern is only a placeholder, comes last together
 * with Redirector.
 */
fun MAApplication.addRoutesFromNautilus() {
    // The MA1CompatibleNavigationRoute objects extend CoreAppNavigationRoute, which is why they
    // fit this list's element type.
    listOf<CoreAppNavigationRoute>(
        CoreAppNavigationRoute.CouponList,
        CoreAppNavigationRoute.CouponDetail,
        CoreAppNavigationRoute.PersonalizedCouponDetail,
        CoreAppNavigationRoute.ShopCouponDetail,
        CoreAppNavigationRoute.PrizeCouponDetail,
        CoreAppNavigationRoute.FavoriteCouponList,
        CoreAppNavigationRoute.ShopSearch,
        CoreAppNavigationRoute.ShopDetail,
        CoreAppNavigationRoute.FavoriteShopList,
        CoreAppNavigationRoute.ShopList,
        CoreAppNavigationRoute.ContentList,
        CoreAppNavigationRoute.CommonContentDetail,
        CoreAppNavigationRoute.PersonalizedContentDetail,
        CoreAppNavigationRoute.ShopContentDetail,
        CoreAppNavigationRoute.FavoriteContentList,
        CoreAppNavigationRoute.NotificationList,
        CoreAppNavigationRoute.LotteryList,
        MA1CompatibleNavigationRoute.ContentList,
        MA1CompatibleNavigationRoute.CommonContentDetail,
        MA1CompatibleNavigationRoute.PersonalizedContentDetail,
        MA1CompatibleNavigationRoute.ShopContentDetail,
        MA1CompatibleNavigationRoute.ScratchList,
        CoreAppNavigationRoute.Url,
        CoreAppNavigationRoute.Redirector,
    ).forEach {
        // Legacy MA1 paths reuse the handlers of the current routes, so an old path and its new
        // equivalent reach the same handler.
        NautilusNavigation.register(
            it.path,
            it.handler
        )
    }
}
