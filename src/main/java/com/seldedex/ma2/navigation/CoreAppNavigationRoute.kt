/*
 * Maps navigation paths to screen builders and registers them with NautilusNavigation. Each route
 * object pairs a CoreAppNavigation path with a Handler object. addRoutesFromNautilus walks a fixed
 * list and calls register once per entry. A handler turns a parameter map into an Intent or a
 * Fragment, or adds a nav-graph destination. Detail handlers read their id through detailId and
 * return null when it is unusable; Url and Redirector return null when their key is absent. List
 * handlers ignore the map.
 */
package com.seldedex.ma2.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment
import androidx.navigation.NavGraphBuilder
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder
import androidx.navigation.get

import com.seldedex.ma2.app.BasicShopSearchViewActivity
import com.seldedex.ma2.appnavigation.NautilusNavigation.Handler
import com.seldedex.ma2.content.view.CommonContentListPagerActivity
import com.seldedex.ma2.content.view.CommonContentListPagerFragment
import com.seldedex.ma2.content.view.ContentDetailActivity
import com.seldedex.ma2.content.view.FavoriteContentListActivity
import com.seldedex.ma2.content.view.FavoriteContentListFragment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.view.CommonCouponListPagerActivity
import com.seldedex.ma2.coupon.view.CommonCouponPagerFragment
import com.seldedex.ma2.coupon.view.CouponDetailActivity
import com.seldedex.ma2.coupon.view.FavoriteCouponListActivity
import com.seldedex.ma2.coupon.view.FavoriteCouponListFragment
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryDetailViewActivity
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryDetailViewFragment
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryListViewActivity
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryListViewFragment
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListViewActivity
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListViewFragment
import com.seldedex.ma2.shop.view.NautilusFavoriteShopActivity
import com.seldedex.ma2.shop.view.NautilusFavoriteShopListFragment
import com.seldedex.ma2.shop.view.NautilusShopDetailActivity
import com.seldedex.ma2.shop.view.NautilusShopDetailFragment
import com.seldedex.ma2.shop.view.NautilusShopListActivity
import com.seldedex.ma2.shop.view.NautilusShopListFragment
import com.seldedex.ma2.shop.view.NautilusShopSearchViewFragment
import com.seldedex.ma2.view.InAppBrowserContainerFragment
import com.seldedex.ma2.view.NautilusInAppBrowserFragment
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserOption
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserSetting
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.appnavigation.NautilusNavigation

/**
 * Holds one path pattern and its handler; every subclass is an object, so each pair exists once
 * and is shared by all code that names it.
 */
internal sealed class CoreAppNavigationRoute(
    val path: String,
    val handler: NautilusNavigation.Handler
) {
    /**
     * A list route with no placeholder; its handler never reads the parameter map.
     */
    object CouponList :
        CoreAppNavigationRoute(
            CoreAppNavigation.COUPON_LIST.path,
            CouponNavigationHandler.CommonCouponList
        )

    /**
     * The four coupon detail routes all carry ${coupon_id} and differ only in the CouponType their
     * handlers pass to CouponDetailActivity.
     */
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

    /**
     * ShopDetail's handler returns null from both createIntent and createFragment when ${shop_id}
     * cannot be read as a non-negative Int.
     */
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

    /**
     * This handler, those of the three content detail routes and LotteryList's are also registered
     * under MA1CompatibleNavigation paths.
     */
    object ContentList :
        CoreAppNavigationRoute(
            CoreAppNavigation.CONTENT_LIST.path,
            ContentNavigationHandler.ContentList
        )

    /**
     * The three content detail routes lead to handlers that build the same ContentDetailActivity
     * Intent from content_id alone, so the Intent does not record which path matched.
     */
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
     * Its handler checks lottery_id the same way ShopDetail's checks shop_id.
     */
    object LotteryDetail :
        CoreAppNavigationRoute(
            CoreAppNavigation.LOTTERY_DETAIL.path,
            LotteryNavigationHandler.LotteryDetail
        )

    /**
     * Url and Redirector take the whole "url" or "redirect_key" value; neither checks its form
     * beyond its presence.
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
 * Registers all 20 CoreAppNavigationRoute objects plus five MA1CompatibleNavigationRoute entries,
 * 25 register calls in list order.
 */
fun MAApplication.addRoutesFromNautilus() {
    // The list is explicit: a route object left out of it is never registered, even though it is
    // declared in the sealed class.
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
        CoreAppNavigationRoute.LotteryDetail,
        MA1CompatibleNavigationRoute.ContentList,
        MA1CompatibleNavigationRoute.CommonContentDetail,
        MA1CompatibleNavigationRoute.PersonalizedContentDetail,
        MA1CompatibleNavigationRoute.ShopContentDetail,
        MA1CompatibleNavigationRoute.ScratchList,
        CoreAppNavigationRoute.Url,
        CoreAppNavigationRoute.Redirector,
    ).forEach {
        // register receives the raw pattern with its placeholders, e.g. "shop_detail:${shop_id}"
        // for ShopDetail.
        NautilusNavigation.register(
            it.path,
            it.handler
        )
    }
}

/**
 * The id under [key] that a detail route opens: null when it is missing, not a decimal Int or
 * negative (the detail screens throw on a negative id).
 */
private fun Map<String, String>.detailId(key: String): Int? = this[key]?.toIntOrNull()?.takeIf { it >= 0 }

/**
 * The handlers that the routes above name. Each can build an Intent, a Fragment, or a
 * navigation-graph destination for the same screen; one whose createFragment returns null and
 * whose addFragmentDestination is empty can only be opened as an Activity.
 */
internal object CouponNavigationHandler {
    /**
     * Parameterless list route available in all three forms; none of its methods reads the map.
     */
    object CommonCouponList : Handler {
        /**
         * Adds a destination under the caller's destId; every handler with a non-empty
         * addFragmentDestination here uses this same builder pattern.
         */
        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            // provider[FragmentNavigator::class] looks up the FragmentNavigator the provider
            // already holds, and the lookup throws if there is none. The destination names only
            // the fragment class, so the navigator creates it itself and newInstance is not used
            // for it.
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    CommonCouponPagerFragment::class
                )
            )
        }

        /**
         * Parameters are ignored; the pager is built from newInstance with no arguments.
         */
        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return CommonCouponPagerFragment.newInstance()
        }

        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            return CommonCouponListPagerActivity.createIntent(context)
        }
    }

    object CommonCouponDetail : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            // A missing "coupon_id", or one that is not a decimal Int (e.g. "abc" or
            // "2147483648", one past Int.MAX_VALUE) or is negative (the detail screen throws on
            // it), yields null, as Url and Redirector do.
            val couponId = parameters.detailId("coupon_id") ?: return null

            // E.g. {"coupon_id": "42"} gives detailId 42 and an Intent for coupon 42 as
            // CouponType.COMMON; "007" gives 7.
            return CouponDetailActivity.createIntent(
                context,
                couponId,
                CouponType.COMMON
            )
        }

        /**
         * Returning null means no Fragment is built for any parameters; the other three coupon
         * detail handlers do the same.
         */
        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return null
        }

        /**
         * Adds nothing, so a graph built from these handlers has no coupon detail destination.
         */
        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {

        }
    }

    /**
     * Identical to CouponDetail except for CouponType.PRIVATE. The same "coupon_id" parsing rules
     * apply.
     */
    object PersonalizedCouponDetail : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            // As in CouponDetail, a missing or non-Int "coupon_id" yields null.
            val couponId = parameters.detailId("coupon_id") ?: return null

            return CouponDetailActivity.createIntent(
                context,
                couponId,
                CouponType.PRIVATE
            )
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return null
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {

        }
    }

    /**
     * Same as CommonCouponDetail but with CouponType.FAVORITE_SHOP; e.g. coupon_id "42" opens
     * coupon 42 of that type.
     */
    object ShopCouponDetail : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            // As in CouponDetail, a missing or non-Int "coupon_id" yields null.
            val couponId = parameters.detailId("coupon_id") ?: return null

            return CouponDetailActivity.createIntent(
                context,
                couponId,
                CouponType.FAVORITE_SHOP
            )
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return null
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {

        }
    }

    /**
     * Same as CommonCouponDetail but with CouponType.PRIZE.
     */
    object PrizeCouponDetail : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            // As in CouponDetail, a missing or non-Int "coupon_id" yields null.
            val couponId = parameters.detailId("coupon_id") ?: return null

            return CouponDetailActivity.createIntent(
                context,
                couponId,
                CouponType.PRIZE
            )
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return null
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {

        }
    }

    /**
     * Like CommonCouponList: all three methods build the favorite coupon list and ignore the
     * parameters.
     */
    object FavoriteCouponList : Handler {
        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    FavoriteCouponListFragment::class
                )
            )
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return FavoriteCouponListFragment.newInstance()
        }

        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            return FavoriteCouponListActivity.createIntent(context)
        }
    }
}

/**
 * ShopSearch, FavoriteShopList and ShopList ignore their parameters; only ShopDetail reads one,
 * shop_id.
 */
internal object ShopNavigationHandler {
    /**
     * The Intent opens BasicShopSearchViewActivity, while the Fragment and the graph destination
     * use NautilusShopSearchViewFragment.
     */
    object ShopSearch : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            return BasicShopSearchViewActivity.createIntent(context)
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return NautilusShopSearchViewFragment.newInstance()
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    NautilusShopSearchViewFragment::class
                )
            )
        }
    }

    /**
     * Unlike the coupon details, this builds a Fragment as well as an Intent but adds no graph
     * destination, so only createIntent and createFragment produce the screen.
     */
    object ShopDetail : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            // A missing "shop_id", or one that does not fit an Int or is negative, yields null.
            val shopId = parameters.detailId("shop_id") ?: return null
            return NautilusShopDetailActivity.createIntent(
                context,
                shopId
            )
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            // Parsed again rather than shared with createIntent, with the same rule.
            val shopId = parameters.detailId("shop_id") ?: return null
            // E.g. shop_id "5" gives NautilusShopDetailFragment for shop 5; "5a" gives null.
            return NautilusShopDetailFragment.newInstance(shopId)
        }

        /**
         * Left empty even though createFragment above can build the screen.
         */
        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
        }
    }

    /**
     * Parameterless: all three methods ignore the map.
     */
    object FavoriteShopList : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            return NautilusFavoriteShopActivity.createIntent(context)
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return NautilusFavoriteShopListFragment.newInstance()
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    NautilusFavoriteShopListFragment::class
                )
            )
        }
    }

    object ShopList : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            return NautilusShopListActivity.createIntent(context)
        }

        /**
         * Declares the non-null NautilusShopListFragment as its return type, a narrower override
         * that Kotlin allows; callers through Handler still see Fragment?.
         */
        override fun createFragment(parameters: Map<String, String>): NautilusShopListFragment {
            return NautilusShopListFragment.newInstance()
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    NautilusShopListFragment::class
                )
            )
        }
    }
}

/**
 * The two content lists work in all three forms; the three content details work only as Intents.
 */
internal object ContentNavigationHandler {
    object ContentList : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            return CommonContentListPagerActivity.createIntent(context)
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return CommonContentListPagerFragment.newInstance()
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    CommonContentListPagerFragment::class
                )
            )
        }
    }

    /**
     * Activity-only route; "content_id" must be present and fit an Int, or no Intent is built.
     */
    object CommonContentDetail : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            // A missing "content_id", or one that does not fit an Int or is negative, yields null.
            val contentId = parameters.detailId("content_id") ?: return null

            return ContentDetailActivity.createIntent(
                context,
                contentId
            )
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return null
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
        }
    }

    /**
     * Builds exactly what CommonContentDetail builds, with the same content_id rule; e.g. "-1"
     * gives null.
     */
    object PersonalizedContentDetail : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            val contentId = parameters.detailId("content_id") ?: return null

            return ContentDetailActivity.createIntent(
                context,
                contentId
            )
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return null
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
        }
    }

    /**
     * Same Intent and content_id rule as CommonContentDetail.
     */
    object ShopContentDetail : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            val contentId = parameters.detailId("content_id") ?: return null

            return ContentDetailActivity.createIntent(
                context,
                contentId
            )
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return null
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
        }
    }

    object FavoriteContentList : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            return FavoriteContentListActivity.createIntent(context)
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return FavoriteContentListFragment.newInstance()
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    FavoriteContentListFragment::class
                )
            )
        }
    }
}

internal object PushNavigationHandler {
    /**
     * Parameterless notification list, available as an Intent, a Fragment and a graph destination.
     */
    object NotificationList : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            return NautilusNotificationListViewActivity.createIntent(context)
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return NautilusNotificationListViewFragment.newInstance()
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    NautilusNotificationListViewFragment::class
                )
            )
        }
    }
}

/**
 * The lottery list works in all three forms; the detail gives an Intent or a Fragment from
 * lottery_id.
 */
internal object LotteryNavigationHandler {
    object LotteryList : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            return NautilusLotteryListViewActivity.createIntent(context)
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return NautilusLotteryListViewFragment.newInstance()
        }

        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    NautilusLotteryListViewFragment::class
                )
            )
        }
    }

    /**
     * Like ShopDetail: an Intent and a Fragment from a checked lottery_id, and no graph
     * destination.
     */
    object LotteryDetail : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            // A missing "lottery_id", or one that does not fit an Int or is negative, yields null.
            val lotteryId = parameters.detailId("lottery_id") ?: return null

            return NautilusLotteryDetailViewActivity.createIntent(
                context,
                lotteryId
            )
        }

        override fun createFragment(parameters: Map<String, String>): Fragment? {
            // Parsed again from the map, with the same rule as createIntent.
            val lotteryId = parameters.detailId("lottery_id") ?: return null

            // E.g. lottery_id "12" gives a fragment for lottery 12; "12.0" fails toIntOrNull and
            // gives null.
            return NautilusLotteryDetailViewFragment.newInstance(lotteryId)
        }

        /**
         * Left empty, as for ShopDetail; the lottery detail fragment comes only from
         * createFragment.
         */
        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {

        }
    }
}

/**
 * Unlike the other handlers, both of these register InAppBrowserContainerFragment as the
 * destination, not the class their createFragment returns.
 */
internal object BasicNavigationHandler {
    /**
     * Opens any page in the in-app browser, with default settings and login cookies off.
     */
    object Url : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            // A missing "url" key gives null. Uri.parse does not validate, so any string that is
            // present yields an Intent, whether well-formed or not.
            return parameters["url"]?.let {
                val url = Uri.parse(it)
                // The settings stay at their defaults, so unlike Redirector no user or app
                // identity goes to the page.
                NautilusInAppBrowserActivity.createIntentForWebPage(
                    context,
                    url,
                    NautilusInAppBrowserSetting(),
                    NautilusInAppBrowserOption(
                        title = null,
                        enableLoginCookie = false
                    )
                )
            }
        }

        /**
         * Builds the same page as createIntent, but as NautilusInAppBrowserFragment, parsing the
         * same key again.
         */
        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return parameters["url"]?.let {
                NautilusInAppBrowserFragment.newInstanceForWebPage(
                    Uri.parse(it),
                    NautilusInAppBrowserSetting(),
                    NautilusInAppBrowserOption(
                        title = null,
                        enableLoginCookie = false
                    )
                )
            }
        }

        /**
         * Nothing here sets a url on the container destination; only the fragment class and destId
         * are given.
         */
        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    InAppBrowserContainerFragment::class
                )
            )
        }
    }

    /**
     * Opens the in-app browser through a redirect key, with user and app identity and login
     * cookies on.
     */
    object Redirector : Handler {
        override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
            // pId, cId and appName are read on each call, so they reflect the identity at
            // navigation time rather than at registration; pId is null when there is no current
            // user.
            return parameters["redirect_key"]?.let {
                NautilusInAppBrowserActivity.createIntentForRedirector(
                    context = context,
                    redirectKey = it,
                    nautilusInAppBrowserSetting = NautilusInAppBrowserSetting(
                        pId = NautilusIdentify.currentUser?.pId,
                        cId = NautilusIdentify.currentCId,
                        appName = NautilusApp.nautilusAppInfo.appName
                    ),
                    option = NautilusInAppBrowserOption(
                        title = null,
                        enableLoginCookie = true
                    )
                )
            }
        }

        /**
         * The same container destination as Url.
         */
        override fun addFragmentDestination(
            navGraphBuilder: NavGraphBuilder,
            destId: Int
        ) {
            navGraphBuilder.destination(
                FragmentNavigatorDestinationBuilder(
                    navGraphBuilder.provider[FragmentNavigator::class],
                    destId,
                    InAppBrowserContainerFragment::class
                )
            )
        }

        /**
         * Mirrors createIntent, building the identity settings again at this call.
         */
        override fun createFragment(parameters: Map<String, String>): Fragment? {
            return parameters["redirect_key"]?.let {
                NautilusInAppBrowserFragment.newInstanceForRedirector(
                    redirectKey = it,
                    nautilusInAppBrowserSetting = NautilusInAppBrowserSetting(
                        pId = NautilusIdentify.currentUser?.pId,
                        cId = NautilusIdentify.currentCId,
                        appName = NautilusApp.nautilusAppInfo.appName
                    ),
                    option = NautilusInAppBrowserOption(
                        title = null,
                        enableLoginCookie = true
                    )
                )
            }
        }
    }
}
