/*
 * Supplies the custom window Google Maps shows for a tapped shop marker. The owner fills shopList
 * and shopSearchTagList beforehand. getInfoWindow matches the marker to a shop by position, sends
 * a tap analytics event, turns the shop's tag IDs into names and inflates a layout whose title,
 * body and horizontal tag row come from that shop. Which shop fields fill the title and body is
 * read from the config on every build.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.shop.config.NautilusShopConfig
import com.seldedex.ma2.shop.databinding.ViewTaggedShopInfoWindowBinding
import com.seldedex.ma2.tools.logging.Plank

internal class NautilusShopInfoWindowAdapter(
    private val config: NautilusShopConfig,
    private val inflater: LayoutInflater
) : GoogleMap.InfoWindowAdapter {
    /**
     * Matched by exact LatLng equality, so a marker only gets a window if it sits at the very same
     * coordinates as its shop's shopLatLng.
     */
    val shopList: MutableList<ShopForView> = arrayListOf()
    /**
     * Used to turn a shop's tag IDs into display names; IDs not found here are dropped.
     */
    val shopSearchTagList: MutableList<ShopSearchTagForView> = arrayListOf()

    override fun getInfoWindow(marker: Marker): View? {
        val latlng = marker.position
        // With no matching shop this returns null, so Maps falls back to getInfoContents and,
        // since that also returns null, to its default window.
        val shop = shopList.firstOrNull { it.shopLatLng == latlng } ?: return null

        // Sent each time a window is built for a matched marker.
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.TapStorePinInMap(
                shopId = shop.shopId,
                shopName = shop.shopName
            )
        )

        // A null ID list gives an empty list; IDs 3 and 7 with only tag 3 known yield just tag 3's
        // name.
        val tagList =
            shop.shopSearchTagIdList?.mapNotNull { tagId ->
                shopSearchTagList.firstOrNull { it.tagId == tagId }?.tagName
            }.orEmpty()
        Plank.v("tagList:$tagList")
        return ViewTaggedShopInfoWindowBinding.inflate(inflater).apply {
            textViewTitle.modifyTextView(
                textElement = titleElement,
                shopForView = shop
            )
            textViewBody.modifyTextView(
                textElement = bodyElement,
                shopForView = shop
            )
            recycler.apply {
                adapter = NautilusShopInfoWindowTagListAdapter(tagList)
                layoutManager = LinearLayoutManager(root.context, LinearLayoutManager.HORIZONTAL, false)
            }
        }.root
    }

    override fun getInfoContents(marker: Marker): View? {
        // 必要ないため何もしない
        return null
    }

    /**
     * Re-read from config on each access, so a config change applies to the next window; an
     * unrecognised name gives null.
     */
    private val titleElement: ShopItemTextElement? get() = ShopItemTextElement.fromElementName(config.searchMapAnnotationItemTitleElement)

    private val bodyElement: ShopItemTextElement? get() = ShopItemTextElement.fromElementName(config.searchMapAnnotationItemBodyElement)

    private fun TextView.modifyTextView(
        textElement: ShopItemTextElement?,
        shopForView: ShopForView
    ) {
        // A null element falls to else and leaves the view as inflated; DISTANCE is hidden here,
        // while the shop list shows it.
        when (textElement) {
            ShopItemTextElement.SHOP_NAME -> {
                visibility = View.VISIBLE
                text = shopForView.shopName
            }
            ShopItemTextElement.ADDRESS -> {
                visibility = View.VISIBLE
                text = shopForView.address
            }
            ShopItemTextElement.OPEN_TIME -> {
                visibility = View.VISIBLE
                text = shopForView.openTime
            }
            ShopItemTextElement.NONE -> {
                visibility = View.GONE
                text = null
            }
            ShopItemTextElement.DISTANCE -> {
                visibility = View.GONE
                text = null
            }
            else -> Unit
        }
    }
}
