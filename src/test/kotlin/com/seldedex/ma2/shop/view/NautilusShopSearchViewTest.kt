package com.seldedex.ma2.shop.view

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.stubs.gms.ShadowGoogleMap
import com.seldedex.ma2.stubs.gms.ShadowSupportMapFragment
import com.seldedex.ma2.stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class NautilusShopSearchViewTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = startShopModule()
    }

    @After
    fun tearDown() = server.stop()

    private fun TestShopSearchViewActivity.searchFragment() =
        supportFragmentManager.findFragmentById(R.id.shop_search_view_container) as NautilusShopSearchViewFragment

    private fun TestShopSearchViewActivity.map(): ShadowGoogleMap {
        val mapFragment = searchFragment().childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment
        var map: GoogleMap? = null
        awaitScreen { Shadow.extract<ShadowSupportMapFragment>(mapFragment).googleMap?.also { map = it } != null }
        return Shadow.extract(map)
    }

    private fun ShadowGoogleMap.pins() = markers.map { it.position }.toSet()

    @Test
    fun mapShowsTheShopsAroundTheUserAsPinsAndInTheSheetAndSearchesAgainAfterAFarMove() {
        val activity = Robolectric.buildActivity(TestShopSearchViewActivity::class.java).setup().get()
        val map = activity.map()

        // around Tokyo Station (the fixed test location): shops 1, 2 and 3; Shinjuku (4) is too far
        val aroundTokyo = setOf(LatLng(35.6812, 139.7671), LatLng(35.6795, 139.77), LatLng(35.6717, 139.765))
        awaitScreen { map.pins() == aroundTokyo }
        val sheet = activity.searchFragment().requireView()
        sheet.findViewById<Button>(R.id.button_show_list).performClick()
        val list = sheet.findViewById<View>(R.id.shop_list_container).findViewById<RecyclerView>(R.id.recycler)
        awaitScreen { list.childCount == 3 }
        assertEquals(listOf("カフェ丸の内", "ベーカリー八重洲", "レストラン銀座"), rowTexts(list, R.id.text_view_title))

        // the user drags the map to Umeda: a search there
        map.moveCameraByGesture(LatLng(34.7025, 135.4959))
        awaitScreen { map.pins() == setOf(LatLng(34.7025, 135.4959)) }
    }
}
