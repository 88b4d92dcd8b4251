package com.seldedex.ma2.view.other

import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.seldedex.ma2.R
import com.seldedex.ma2.app.AppTest
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.app.UserAttributeActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListViewActivity
import com.seldedex.ma2.shop.view.NautilusFavoriteShopActivity
import com.seldedex.ma2.view.login.LoginActivity
import com.seldedex.ma2.view.search.SearchShopActivity
import com.seldedex.ma2.view.termofuse.TermsOfUseFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MAApplication::class)
class OtherTest : AppTest() {

    @Test
    fun eachEntryOpensItsScreen() {
        await("the config activated") { NautilusConfig.getValueForKey("app_tab_bar_item_1_screen") } // so that no activation outlives the test
        val other = Robolectric.buildActivity(OtherActivity::class.java, OtherActivity.createIntent(app)).setup().get()
        val list = other.findViewById<RecyclerView>(R.id.rv_other_list)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        fun tap(position: Int) = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.itemView.performClick()

        val termsOfUse = 7
        val opened = (1 until adapter.itemCount).filter { it != termsOfUse }.map { position ->
            tap(position)
            await("entry $position started") { shadowOf(other).nextStartedActivity }.let { it.component?.className ?: it.dataString }
        }
        assertEquals(listOf(
            NautilusFavoriteShopActivity::class.java.name, SearchShopActivity::class.java.name,
            NautilusNotificationListViewActivity::class.java.name, "https://www.shop.example/", "https://www.shop.example/reform/",
            LoginActivity::class.java.name, other.getString(R.string.ayahadio_privacy_policy_url),
            other.getString(R.string.ayahadio_contact_url), UserAttributeActivity::class.java.name, OssLicensesMenuActivity::class.java.name,
        ), opened)

        tap(termsOfUse)
        val host = other.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        await("the terms of use") { host.childFragmentManager.primaryNavigationFragment as? TermsOfUseFragment }
    }
}
