package com.seldedex.ma2.banner.view

import android.view.View
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.banner.Banner

/**
 * Hands a tap on a carousel page to the carousel, which opens the banner's link as it says.
 */
internal class BannerCarouselItemClickListener(
    private val view: NautilusBannerCarouselView
) : BannerCarouselRecyclerViewAdapter.OnBannerCarouselItemClickListener {
    override fun onItemClick(v: View, index: Int, item: Banner) {
        view.onItemClickFromLinkType(NautilusBasicAnalyticsEvent.BannerDisplayedType.CAROUSEL, index, item)
    }
}
