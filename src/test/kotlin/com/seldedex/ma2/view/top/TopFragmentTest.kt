/*
 * Walks the app's top screen end to end: after marking shop 3 a favourite through
 * NautilusShop.updateFavorite, it opens MainActivity and waits for the favourite list and the
 * banner carousel to fill from the StubServer. It then taps the navigation buttons in turn:
 * notices start an activity; shop search, with location granted, starts SearchShopActivity for a
 * result, which the test builds and switches to its list; coupons switch MainActivity's navigation
 * host to the coupon pager. The top activity is paused while the search screen runs and resumed
 * afterwards, as the platform would do.
 */
package com.seldedex.ma2.view.top

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.seldedex.ma2.R
import com.seldedex.ma2.app.AppTest
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.banner.view.BannerCarouselRecyclerViewAdapter
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.coupon.view.CommonCouponPagerFragment
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListViewActivity
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.ShopApiError
import com.seldedex.ma2.shop.view.rowTexts
import com.seldedex.ma2.view.search.SearchShopActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MAApplication::class)
class TopFragmentTest : AppTest() {

    /**
     * Written by the listener's callback thread and polled by the test thread, hence volatile so
     * the write is seen.
     */
    @Volatile private var added: Any? = null

    @Test
    fun showsTheFavouriteShopsAndTheBannersAndItsButtonsLeadToTheNoticesTheShopSearchAndTheCoupons() {
        await("the SDK started") { app.isInitialized().get().takeIf { it } }
        await("the config activated") { NautilusConfig.getValueForKey("app_tab_bar_item_1_screen") } // MainActivity's tabs
        NautilusShop.updateFavorite(listOf(3), null, object : NautilusShop.UpdateFavoriteResponseListener {
            override fun onSuccess(result: Unit) { added = result }
            override fun onApiProcessFailure(error: ShopApiError) { added = error }
            override fun onFailure(exception: Exception) { added = exception }
        })
        // Unit means onSuccess ran; an error or exception stored instead fails this check.
        assertEquals(Unit, await("the favourite at the stub") { added })

        val top = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app)).setup()
        val main = top.get()
        val shops = await("the favourite shops") {
            // all collects every TextView under the list; only the name views are kept, and an
            // empty result counts as not ready.
            main.findViewById<RecyclerView>(R.id.rv_favorite_shop)?.all(TextView::class.java)
                ?.filter { it.id == R.id.text_favorite_shop_name }?.map { it.text.toString() }?.ifEmpty { null }
        }
        assertEquals(listOf("レストラン銀座"), shops)
        val banners = await("the banners") {
            (main.findViewById<ViewPager2>(R.id.pager)?.adapter as? BannerCarouselRecyclerViewAdapter)?.itemList?.ifEmpty { null }
        }
        assertEquals(listOf(206, 201, 204, 202, 203), banners.map { it.bannerId }) // every category: the top screen names none

        val buttons = main.findViewById<RecyclerView>(R.id.rv_nav_buttons)
        buttons.getChildAt(0).performClick() // お知らせ
        assertEquals(NautilusNotificationListViewActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // Granted before the shop search tap, so the search around the user checked below can use
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        buttons.getChildAt(3).performClick() // 店舗検索: the map search around the user
        // The test builds the search activity from the intent taken off the for-result record.
        val intent = await("the shop search started") { shadowOf(main).nextStartedActivityForResult }.intent
        top.pause()
        val search = Robolectric.buildActivity(SearchShopActivity::class.java, intent).setup()
        val sheet = search.get().findViewById<View>(R.id.shop_search_view_container)
        sheet.findViewById<Button>(R.id.button_show_list).performClick()
        val near = await("the shops near the user") {
            rowTexts(sheet.findViewById<View>(R.id.shop_list_container).findViewById(R.id.recycler), R.id.text_view_title).ifEmpty { null }
        }
        // Three shops come back near the user, the favourite shown on the top screen among them.
        assertEquals(listOf("カフェ丸の内", "ベーカリー八重洲", "レストラン銀座"), near)
        search.pause()
        top.resume() // back on the top screen
        buttons.getChildAt(1).performClick() // クーポン: the coupon tab of MainActivity's graph
        val host = main.supportFragmentManager.findFragmentById(R.id.home_main_content_view) as NavHostFragment
        await("the coupon tab") { host.childFragmentManager.primaryNavigationFragment as? CommonCouponPagerFragment }
    }
}
