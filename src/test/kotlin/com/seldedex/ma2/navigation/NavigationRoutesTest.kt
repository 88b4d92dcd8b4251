/*
 * Checks that each navigation path NautilusNavigation accepts leads to the screen it names, inside
 * the full MAApplication. main() waits for the SDK and the remote config before building
 * MainActivity, because the tabs come from config keys. open() navigates and then takes the next
 * activity Robolectric recorded as started, so each path is checked against its own intent. Paths
 * that name a tab switch the NavHostFragment's shown fragment and start no activity. Other paths
 * start an activity whose extras must carry the id in the path, and malformed paths must be
 * refused and start nothing.
 */
package com.seldedex.ma2.navigation

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.seldedex.ma2.R
import com.seldedex.ma2.app.AppTest
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.view.CommonContentListPagerActivity
import com.seldedex.ma2.content.view.ContentDetailActivity
import com.seldedex.ma2.content.view.FavoriteContentListActivity
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.view.CommonCouponPagerFragment
import com.seldedex.ma2.coupon.view.CouponDetailActivity
import com.seldedex.ma2.coupon.view.FavoriteCouponListActivity
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryDetailViewActivity
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryListViewActivity
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListViewActivity
import com.seldedex.ma2.shop.view.NautilusFavoriteShopActivity
import com.seldedex.ma2.shop.view.NautilusShopDetailActivity
import com.seldedex.ma2.shop.view.NautilusShopListActivity
import com.seldedex.ma2.shop.view.NautilusShopSearchViewFragment
import com.seldedex.ma2.view.InAppBrowserContainerFragment
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserSetting
import com.seldedex.ma2.view.top.TopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MAApplication::class)
class NavigationRoutesTest : AppTest() {

    /** The tabs' screen, resumed once the SDK and its config have started. */
    private fun main(): MainActivity {
        // takeIf turns false into null, so only a true result ends the wait.
        await("the SDK started") { app.isInitialized().get().takeIf { it } }
        // The tab bar reads its screens from config, so this key must have a value before
        // MainActivity is built.
        await("the config activated") { NautilusConfig.getValueForKey("app_tab_bar_item_1_screen") }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION) // the shop search tab asks for it
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Navigates to [path] and gives the intent it started (null if none). */
    private fun MainActivity.open(path: String): Intent? {
        // navigate returns false for a path it refuses; the path is the assertion message, so a
        // failure names it.
        assertTrue(path, NautilusNavigation.navigate(path))
        // nextStartedActivity removes the intent from Robolectric's queue, so each call sees only
        // what this navigation started, and null after a tab switch.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Compares the component's class name, then each expected extra by key; extras not listed are
     * not checked.
     */
    private fun Intent.assertOpens(path: String, screen: Class<out Activity>, vararg extras: Pair<String, Any>) {
        assertEquals(path, screen.name, component?.className)
        extras.forEach { (key, value) -> assertEquals("$path $key", value, this.extras?.get(key)) }
    }

    /**
     * The shown tab is the primary navigation fragment of the NavHostFragment in
     * home_main_content_view.
     */
    private fun MainActivity.tab(): Fragment? =
        (supportFragmentManager.findFragmentById(R.id.home_main_content_view) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    @Test
    fun eachRouteOpensTheScreenItNames() {
        val main = main()
        // the paths that a tab of the config shows open that tab, with no intent
        listOf(
            "common_coupon" to CommonCouponPagerFragment::class.java,
            "shop_search" to NautilusShopSearchViewFragment::class.java,
            "https://www.flyer-store.example/store/index.php" to InAppBrowserContainerFragment::class.java,
            "top" to TopFragment::class.java,
        ).forEach { (path, fragment) ->
            assertNull(path, main.open(path))
            // The switch may finish after navigate returns, so this waits for an instance of the
            // expected class; comparing javaClass afterwards rejects subclasses.
            assertEquals(path, fragment, await(path) { main.tab()?.takeIf { fragment.isInstance(it) } }.javaClass)
        }
        // the others start their screen, with the id that the path carries (ids from the stub's seeds)
        val coupon = "couponId"
        // Extras are compared with equals, so ids go as Int and types as CouponType values.
        val type = "couponType"
        listOf(
            Triple("common_coupon:101", CouponDetailActivity::class.java, arrayOf(coupon to 101, type to CouponType.COMMON)),
            Triple("individual_coupon:201", CouponDetailActivity::class.java, arrayOf(coupon to 201, type to CouponType.PRIVATE)),
            Triple("common_active_coupon:301", CouponDetailActivity::class.java, arrayOf(coupon to 301, type to CouponType.FAVORITE_SHOP)),
            Triple("individual_active_coupon:401", CouponDetailActivity::class.java, arrayOf(coupon to 401, type to CouponType.PRIZE)),
            Triple("favorite_coupon", FavoriteCouponListActivity::class.java, arrayOf()),
            Triple("content", CommonContentListPagerActivity::class.java, arrayOf()),
            Triple("content:101", ContentDetailActivity::class.java, arrayOf("contentId" to 101)),
            Triple("private_content:201", ContentDetailActivity::class.java, arrayOf("contentId" to 201)),
            Triple("favorite_shop_content:301", ContentDetailActivity::class.java, arrayOf("contentId" to 301)),
            Triple("favorite_content", FavoriteContentListActivity::class.java, arrayOf()),
            Triple("shop_detail:2", NautilusShopDetailActivity::class.java, arrayOf("shopId" to 2)),
            Triple("shop_favorite", NautilusFavoriteShopActivity::class.java, arrayOf()),
            Triple("shop_list", NautilusShopListActivity::class.java, arrayOf()),
            Triple("pushbox", NautilusNotificationListViewActivity::class.java, arrayOf()),
            Triple("lottery", NautilusLotteryListViewActivity::class.java, arrayOf()),
            Triple("lottery:2", NautilusLotteryDetailViewActivity::class.java, arrayOf("lotteryId" to 2)),
            // the MA1-compatible paths reach the handlers of the MA2 paths they stand for
            Triple("contents", CommonContentListPagerActivity::class.java, arrayOf()),
            Triple("contents:102", ContentDetailActivity::class.java, arrayOf("contentId" to 102)),
            Triple("private_contents:201", ContentDetailActivity::class.java, arrayOf("contentId" to 201)),
            Triple("favorite_shop_contents:301", ContentDetailActivity::class.java, arrayOf("contentId" to 301)),
            Triple("scratch:", NautilusLotteryListViewActivity::class.java, arrayOf()),
        ).forEach { (path, screen, extras) -> main.open(path)!!.assertOpens(path, screen, *extras) }
    }

    @Test
    fun webRoutesOpenTheInAppBrowserAndMalformedOnesOpenNothing() {
        val main = main()
        // A full web address opens the in-app browser with the whole address as EXTRA_URL.
        main.open("https://www.example.com/news?id=3")!!
            .assertOpens("url", NautilusInAppBrowserActivity::class.java, "EXTRA_URL" to "https://www.example.com/news?id=3")
        // A web: path carries a redirect key rather than an address.
        val web = main.open("web:campaign")!!
        web.assertOpens("web", NautilusInAppBrowserActivity::class.java, "EXTRA_REDIRECT_KEY" to "campaign")
        // The browser setting carries the app name taken from NautilusApp.
        assertEquals(NautilusApp.nautilusAppInfo.appName, (web.extras?.get("EXTRA_SETTING") as NautilusInAppBrowserSetting).appName)

        // a malformed id starts no screen (a negative one would make the detail screens throw)
        listOf("common_coupon:abc", "shop_detail:", "common_coupon:-1", "content:-1", "shop_detail:-1", "lottery:-1").forEach { path ->
            assertFalse(path, NautilusNavigation.navigate(path))
            // Besides navigate returning false, this checks that no activity was queued.
            assertNull(path, shadowOf(main).nextStartedActivity)
        }
    }
}
