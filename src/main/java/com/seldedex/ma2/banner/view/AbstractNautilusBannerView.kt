/*
 * Provides the base FrameLayout for banner views, holding the banner config, the listeners and the
 * current category that the host sets. A tap goes through onItemClickFromLinkType: web and in-app
 * links are first offered to the action listener, and for web links the view opens the URL itself
 * unless the listener returns true. After that branch, every tap logs a TAP action in a coroutine
 * on the main dispatcher. It also sends an analytics event when the banner has a URL or trans
 * parameter. Subclasses supply initialize.
 */
package com.seldedex.ma2.banner.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.banner.Banner
import com.seldedex.ma2.banner.BannerActionType
import com.seldedex.ma2.banner.BannerCategory
import com.seldedex.ma2.banner.NautilusBanner
import com.seldedex.ma2.banner.NautilusBannerViewActionListener
import com.seldedex.ma2.banner.NautilusBannerViewEventListener
import com.seldedex.ma2.banner.NautilusBannerViewInterface
import com.seldedex.ma2.banner.api.LinkType
import com.seldedex.ma2.banner.config.NautilusBannerConfig
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.view.browser.NautilusWebHelper
import com.seldedex.ma2.view.browser.URLBrowseType

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * バナー出稿Viewの抽象クラス。
 */
abstract class AbstractNautilusBannerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), NautilusBannerViewInterface {
    /** イベントリスナー */
    protected var eventListener: NautilusBannerViewEventListener? = null
    /** ActionTypeListener */
    private var actionListener: NautilusBannerViewActionListener? = null
    /** 現在のバナーカテゴリー */
    protected var category: BannerCategory? = null
    /** Bannerのconfig */
    protected val config: NautilusBannerConfig

    init {
        // Only the config object is kept; its getters query stored values on each access.
        config = NautilusBanner.config
    }

    abstract fun initialize()

    override fun setCurrentBannerCategory(category: BannerCategory?) {
        // In this class the category only feeds categoryName in tap events; null leaves that field
        // null.
        this.category = category
    }

    override fun setBannerEventListener(listener: NautilusBannerViewEventListener?) {
        eventListener = listener
    }

    override fun setBannerActionListener(listener: NautilusBannerViewActionListener?) {
        actionListener = listener
    }

    internal fun onItemClickFromLinkType(type: NautilusBasicAnalyticsEvent.BannerDisplayedType, index: Int, banner: Banner) {
        when (banner.linkType) {
            LinkType.INTERNAL -> {
                // Only an explicit true from the listener suppresses the default; a null listener
                // or false opens linkUrl in a WebView, and without webLink nothing opens.
                if (banner.webLink?.let { actionListener?.onClickBannerInternalLink(banner, it) } != true) {
                    banner.webLink?.linkUrl?.let { url ->
                        NautilusWebHelper.launchUrl(context, Uri.parse(url), URLBrowseType.WEB_VIEW)
                    }
                }
            }
            LinkType.EXT -> {
                // Same rule as INTERNAL, but the fallback opens the URL in Chrome Custom Tabs.
                if (banner.webLink?.let { actionListener?.onClickBannerExternalLink(banner, it) } != true) {
                    banner.webLink?.linkUrl?.let { url ->
                        NautilusWebHelper.launchUrl(context, Uri.parse(url), URLBrowseType.CHROME_CUSTOM_TABS)
                    }
                }
            }
            // FUNC has no fallback: without an action listener or appLink the tap is only logged.
            LinkType.FUNC -> banner.appLink?.let {
                actionListener?.onClickBannerInAppLink(banner, it)
            }
            else -> { /* NOP */ }
        }
        // Logging and analytics run for every link type, including ones with no navigation.
        logActionBanner(BannerActionType.TAP, banner)
        sendTapBannerEventIfBannerHasLink(type, banner, index)
    }

    /**
     * バナーのアクションログ出力
     * @param type アクションタイプ
     * @param banner action対象のbanner
     */
    protected fun logActionBanner(type: BannerActionType, banner: Banner) {
        // The handler swallows failures of the log request so they do not propagate out of the
        // coroutine.
        val handler = CoroutineExceptionHandler { _, _ ->
            // 送信失敗時の例外は握りつぶす
            Plank
        }
        // A new scope is created per call, so the caller does not wait for the log request.
        CoroutineScope(Dispatchers.Main).launch(handler) {
            NautilusBanner.logActionBanner(
                    bannerId = banner.bannerId,
                    actionType = type,
                    actionDatetime = DatetimeProvider.now()
            )
        }
    }

    private fun sendTapBannerEventIfBannerHasLink(
            displayedType: NautilusBasicAnalyticsEvent.BannerDisplayedType,
            banner: Banner,
            bannerDisplayedIndex: Int
    ) {
        // INTERNAL and EXT report linkUrl, FUNC reports transParam; if that value is null or the
        // type is another one, no event is sent, though the TAP action was already logged.
        val urlOrTransparam = when (banner.linkType) {
            LinkType.INTERNAL, LinkType.EXT -> banner.webLink?.linkUrl
            LinkType.FUNC -> banner.appLink?.transParam
            else -> null
        } ?: return // no event log

        val event = NautilusBasicAnalyticsEvent.TapBanner(
                bannerId = banner.bannerId,
                bannerManageTitle = banner.bannerManageTitle,
                bannerCategoryName = category?.categoryName,
                bannerDisplayedType = displayedType,
                bannerDisplayedIndex = bannerDisplayedIndex,
                urlOrTransparam = urlOrTransparam
        )

        NautilusAnalytics.sendEvent(event)
    }
}
