/*
 * Each subclass passes a fixed event name and its key/value pairs to this sealed base, and
 * buildEventProperties turns them into the event's properties. The common properties are written
 * first, then each pair in the order given. Enum values go out as their lowercase names, and a
 * LotteryType goes out as its integer parameter. The private helpers at the end build key groups
 * that several events share, and constructors spread them in with `*`. NautilusAnalytics.sendEvent
 * calls buildEventProperties under its lock and then reads eventProperties, so the map reflects
 * only the latest build.
 */
package com.seldedex.ma2.analytics

/**
 * The SDK's own analytics events. Each one has a fixed name and adds its fields to the common
 * properties; a field that is null is left out.
 */
sealed class NautilusBasicAnalyticsEvent(
    final override val eventName: String,
    private vararg val fields: Pair<String, Any?>,
) : NautilusAnalyticsEvent() {

    /**
     * The arguments only pass through to the base. The subclass's part of the map comes from the
     * pairs captured at construction, so building the same instance twice writes the same fields
     * again.
     */
    override fun buildEventProperties(
        previousEvent: PreviousEvent,
        latitude: Latitude?,
        longitude: Longitude?,
        sessionId: SessionId,
        eventDateTime: EventDateTime,
        segmentId: SegmentId?
    ) {
        // This must run first because the base clears the map before writing. Called after the
        // loop, it would wipe every field the loop had added.
        super.buildEventProperties(previousEvent, latitude, longitude, sessionId, eventDateTime, segmentId)
        // Pairs are written in constructor order. If two pairs share a key, the later one
        // overwrites the earlier.
        fields.forEach { (key, value) ->
            when (value) {
                // A null value writes no key at all, so receivers see the field missing rather
                // than null. An empty list or an empty string is not null, so it is still written.
                null -> Unit
                is Enum<*> -> _eventProperties[key] = value.name.lowercase()
                is LotteryType -> _eventProperties[key] = value.parameter
                else -> _eventProperties[key] = value
            }
        }
    }

    // region value types
    enum class StartupTrigger { PUSH_NOTIFICATION, URL_SCHEME, OTHER }
    /**
     * Each enum constant is sent as its lowercase name; for example, USUALLY_LAUNCH is sent as
     * "usually_launch". Renaming a constant therefore changes the value that receivers get.
     */
    enum class StartupState { INITIAL_LAUNCH, UPGRADED_LAUNCH, USUALLY_LAUNCH }
    enum class ContentType { ALL, PRIVATE, SHOP }
    enum class CouponType { COMMON, PRIVATE, FAVORITE_SHOP, PRIZE }
    enum class BannerDisplayedType { LIST, CAROUSEL }
    enum class InAppMessageViewType { TOAST, MODAL }
    enum class PrizeType { COUPON, POINT }
    enum class StoreListDisplayAction { LINK_TAP, SWIPE }

    /**
     * The boolean is stored as an enum so that it is sent as the string "completed" or
     * "not_completed", not as true or false.
     */
    enum class LotteryCompleted {
        COMPLETED, NOT_COMPLETED;

        companion object {
            /**
             * Passing true gives COMPLETED, which is sent as "completed"; passing false gives
             * NOT_COMPLETED, sent as "not_completed".
             */
            fun fromParameter(isCompleted: Boolean) = if (isCompleted) COMPLETED else NOT_COMPLETED
        }
    }

    /** The lottery's type, recorded as the type value the lottery API gives. */
    class LotteryType private constructor(val parameter: Int) {
        companion object {
            /**
             * Because the constructor is private, this is the only way to create a LotteryType.
             * Any Int is accepted as is; for example, fromParameter(3) is sent as 3.
             */
            fun fromParameter(typeValue: Int) = LotteryType(typeValue)
        }
    }
    // endregion

    // region app
    class MoveAppForeground(
        startupTrigger: StartupTrigger,
        pushId: String?,
        pushTitle: String?,
        pushCommand: String?,
        urlScheme: String?,
        startupState: StartupState,
        isAfterAppStart: Boolean,
    ) : NautilusBasicAnalyticsEvent(
        "move app foreground",
        "起動契機" to startupTrigger, "プッシュID" to pushId, "プッシュタイトル" to pushTitle,
        "プッシュコマンド" to pushCommand, "URLスキーム" to urlScheme, "起動状態" to startupState,
        "アプリ起動直後" to isAfterAppStart,
    )

    /**
     * An event with no fields carries only the common properties: the previous event, location,
     * session and date-time.
     */
    class MoveAppBackground : NautilusBasicAnalyticsEvent("move app background")
    class ShowTermsOfUse : NautilusBasicAnalyticsEvent("show terms of use")
    class TapTermsOfUseOK : NautilusBasicAnalyticsEvent("tap terms of use ok")
    class ShowSurvey : NautilusBasicAnalyticsEvent("show survey")
    class TapSurveyCancel : NautilusBasicAnalyticsEvent("tap survey cancel")
    class ShowMemberAttribute : NautilusBasicAnalyticsEvent("show member attribute")

    /**
     * All seven fields are nullable, and any that is null is left out of the event.
     */
    class TapMemberAttributeRegister(
        gender: String?,
        birthday: String?,
        prefecture: String?,
        municipality: String?,
        zipcode: String?,
        brand: String?,
        manageCode: String?,
    ) : NautilusBasicAnalyticsEvent(
        "tap member attribute register",
        "性別" to gender, "生年月" to birthday, "都道府県" to prefecture, "市区町村" to municipality,
        "郵便番号" to zipcode, "ブランド" to brand, "管理コード" to manageCode,
    )

    /**
     * The page number is stored as an Int, with no conversion.
     */
    class ShowIntroduction(page: Int) : NautilusBasicAnalyticsEvent("show introduction", "ページ" to page)
    class TapIntroductionClose(page: Int) : NautilusBasicAnalyticsEvent("tap introduction close", "ページ" to page)
    // endregion

    // region push and in-app messages
    class ShowPushList : NautilusBasicAnalyticsEvent("show push list")

    /**
     * pushId and transition are non-null, so they are always present; the title is left out when
     * it is null.
     */
    class TapPushListHistory(pushId: Int, title: String?, transition: String) : NautilusBasicAnalyticsEvent(
        "tap push list history", "プッシュID" to pushId, "プッシュタイトル" to title, "遷移先" to transition,
    )

    /**
     * viewType is sent as "toast" or "modal", and its key is left out when viewType is null.
     */
    class ShowInAppMessage(messageId: Int, message: String?, transition: String?, viewType: InAppMessageViewType?) :
        NautilusBasicAnalyticsEvent(
            "show in app message",
            "メッセージID" to messageId, "メッセージ" to message, "遷移先" to transition, "表示形式" to viewType,
        )

    class TapInAppMessage(messageId: Int, message: String?, transition: String?, viewType: InAppMessageViewType?) :
        NautilusBasicAnalyticsEvent(
            "tap in app message",
            "メッセージID" to messageId, "メッセージ" to message, "遷移先" to transition, "表示形式" to viewType,
        )

    /**
     * This event has no transition pair, unlike the show and tap events for in-app messages.
     */
    class CloseInAppMessage(messageId: Int, message: String?, viewType: InAppMessageViewType?) :
        NautilusBasicAnalyticsEvent(
            "close in app message", "メッセージID" to messageId, "メッセージ" to message, "表示形式" to viewType,
        )
    // endregion

    // region contents
    class ShowContentsListAll : NautilusBasicAnalyticsEvent("show contents list all")

    /**
     * The whole category list is stored as one value under a single key. An empty list is still
     * written.
     */
    class ShowContentsListCategory(categoryList: List<String>) :
        NautilusBasicAnalyticsEvent("show contents list category", "カテゴリ" to categoryList)

    class ShowContentsFavoriteList : NautilusBasicAnalyticsEvent("show contents favorite list")

    /**
     * The content helper contributes four pairs. categoryList is non-null, so its key is always
     * present, while a null ID, title or type drops that key.
     */
    class ShowContentsDetail(contentId: Int?, contentTitle: String?, categoryList: List<String>, contentType: ContentType?) :
        NautilusBasicAnalyticsEvent("show contents detail", *content(contentId, contentTitle, categoryList, contentType))

    /**
     * The transition pair comes after the four content pairs, so it is written last.
     */
    class TapContentsWeb(
        contentId: Int?, contentTitle: String?, categoryList: List<String>, contentType: ContentType?, transition: String?,
    ) : NautilusBasicAnalyticsEvent(
        "tap contents web", *content(contentId, contentTitle, categoryList, contentType), "遷移先" to transition,
    )

    class TapContentsFavoriteAdd(contentId: Int?, contentTitle: String?, categoryList: List<String>, contentType: ContentType?) :
        NautilusBasicAnalyticsEvent("tap contents favorite add", *content(contentId, contentTitle, categoryList, contentType))

    class TapContentsFavoriteDelete(contentId: Int?, contentTitle: String?, categoryList: List<String>, contentType: ContentType?) :
        NautilusBasicAnalyticsEvent("tap contents favorite delete", *content(contentId, contentTitle, categoryList, contentType))
    // endregion

    // region coupons
    class ShowCouponListAll : NautilusBasicAnalyticsEvent("show coupon list all")

    class ShowCouponListCategory(categoryList: List<String>) :
        NautilusBasicAnalyticsEvent("show coupon list category", "カテゴリ" to categoryList)

    class ShowCouponFavoriteList : NautilusBasicAnalyticsEvent("show coupon favorite list")

    /**
     * The coupon helper contributes four pairs; for example, CouponType.FAVORITE_SHOP is sent as
     * "favorite_shop".
     */
    class ShowCouponDetail(couponId: Int?, couponTitle: String?, categoryList: List<String>, couponType: CouponType?) :
        NautilusBasicAnalyticsEvent("show coupon detail", *coupon(couponId, couponTitle, categoryList, couponType))

    class TapCouponWeb(
        couponId: Int?, couponTitle: String?, categoryList: List<String>, couponType: CouponType?, transition: String?,
    ) : NautilusBasicAnalyticsEvent(
        "tap coupon web", *coupon(couponId, couponTitle, categoryList, couponType), "遷移先" to transition,
    )

    class TapCouponConditions(couponId: Int?, couponTitle: String?, categoryList: List<String>, couponType: CouponType?) :
        NautilusBasicAnalyticsEvent("tap coupon conditions", *coupon(couponId, couponTitle, categoryList, couponType))

    class TapCouponUse(couponId: Int?, couponTitle: String?, categoryList: List<String>, couponType: CouponType?) :
        NautilusBasicAnalyticsEvent("tap coupon use", *coupon(couponId, couponTitle, categoryList, couponType))

    class TapCouponFavoriteAdd(couponId: Int?, couponTitle: String?, categoryList: List<String>, couponType: CouponType?) :
        NautilusBasicAnalyticsEvent("tap coupon favorite add", *coupon(couponId, couponTitle, categoryList, couponType))

    class TapCouponFavoriteDelete(couponId: Int?, couponTitle: String?, categoryList: List<String>, couponType: CouponType?) :
        NautilusBasicAnalyticsEvent("tap coupon favorite delete", *coupon(couponId, couponTitle, categoryList, couponType))
    // endregion

    // region banners
    class TapBanner(
        bannerId: Int,
        bannerManageTitle: String?,
        bannerCategoryName: String?,
        bannerDisplayedType: BannerDisplayedType,
        bannerDisplayedIndex: Int,
        urlOrTransparam: String,
    ) : NautilusBasicAnalyticsEvent(
        "tap banner",
        "バナーID" to bannerId, "バナー管理タイトル" to bannerManageTitle, "バナーカテゴリ名" to bannerCategoryName,
        "バナー表示形式" to bannerDisplayedType, "バナー表示位置" to bannerDisplayedIndex, "遷移先" to urlOrTransparam,
    )
    // endregion

    // region lotteries
    class ShowLotteryList : NautilusBasicAnalyticsEvent("show lottery list")

    /**
     * The three lottery pairs come first, then the completion flag, which is sent as "completed"
     * or "not_completed".
     */
    class ShowLotteryDetail(lotteryId: Int?, lotteryTitle: String?, lotteryType: LotteryType?, lotteryCompleted: LotteryCompleted?) :
        NautilusBasicAnalyticsEvent(
            "show lottery detail", *lottery(lotteryId, lotteryTitle, lotteryType), "抽選済み" to lotteryCompleted,
        )

    class DoneLotteryRunning(lotteryId: Int?, lotteryTitle: String?, lotteryType: LotteryType?) :
        NautilusBasicAnalyticsEvent("done lottery running", *lottery(lotteryId, lotteryTitle, lotteryType))

    /**
     * The event carries the three lottery pairs followed by the five prize pairs. Each of the
     * eight values is dropped when it is null.
     */
    class ShowLotteryResult(
        lotteryId: Int?, lotteryTitle: String?, lotteryType: LotteryType?,
        prizeId: Int?, rank: Int?, prizeType: PrizeType?, exchangeId: Int?, addPoint: Int?,
    ) : NautilusBasicAnalyticsEvent(
        "show lottery result",
        *lottery(lotteryId, lotteryTitle, lotteryType), *prize(prizeId, rank, prizeType, exchangeId, addPoint),
    )

    class TapPrizeChecking(
        lotteryId: Int?, lotteryTitle: String?, lotteryType: LotteryType?,
        prizeId: Int?, rank: Int?, prizeType: PrizeType?, exchangeId: Int?, addPoint: Int?,
    ) : NautilusBasicAnalyticsEvent(
        "tap prize checking",
        *lottery(lotteryId, lotteryTitle, lotteryType), *prize(prizeId, rank, prizeType, exchangeId, addPoint),
    )
    // endregion

    // region shops
    class ShowStoreSearchMap : NautilusBasicAnalyticsEvent("show store search map")
    class ShowStoreList : NautilusBasicAnalyticsEvent("show store list")
    class ShowStoreSearchAreaSelect : NautilusBasicAnalyticsEvent("show store search area select")
    class ShowStoreSearchFilteringScreen : NautilusBasicAnalyticsEvent("show store search filtering screen")
    class TapStoreSearchFilteringScreenClose : NautilusBasicAnalyticsEvent("tap store search filtering screen close")
    class ShowFavoriteStoreList : NautilusBasicAnalyticsEvent("show favorite store list")

    /**
     * The shop helper contributes the shop ID and name, and either one is dropped when it is null.
     */
    class ShowStoreDetail(shopId: Int?, shopName: String?) :
        NautilusBasicAnalyticsEvent("show store detail", *shop(shopId, shopName))

    class TapStorePinInMap(shopId: Int?, shopName: String?) :
        NautilusBasicAnalyticsEvent("tap store pin in map", *shop(shopId, shopName))

    class TapStoreFavoriteAdd(shopId: Int?, shopName: String?) :
        NautilusBasicAnalyticsEvent("tap store favorite add", *shop(shopId, shopName))

    class TapStoreFavoriteDelete(shopId: Int?, shopName: String?) :
        NautilusBasicAnalyticsEvent("tap store favorite delete", *shop(shopId, shopName))

    class TapStoreTelNumber(shopId: Int?, shopName: String?) :
        NautilusBasicAnalyticsEvent("tap store tel number", *shop(shopId, shopName))

    class TapMapApp(shopId: Int?, shopName: String?) :
        NautilusBasicAnalyticsEvent("tap map app", *shop(shopId, shopName))

    /**
     * The two shop pairs come first, then the link text and the URL.
     */
    class TapStoreWeb(shopId: Int?, shopName: String?, linkText: String?, url: String?) :
        NautilusBasicAnalyticsEvent("tap store web", *shop(shopId, shopName), "リンクテキスト" to linkText, "遷移先" to url)

    class TapStoreKeywordSearchHistoryDelete(searchWord: String) :
        NautilusBasicAnalyticsEvent("tap store keyword search history delete", "検索ワード" to searchWord)

    /**
     * resultCount is the only non-nullable field, so it is always present. The area list and the
     * tag map are each stored as one value.
     */
    class DoneStoreSearch(
        searchWord: String?,
        area: List<String>?,
        searchTags: Map<String, List<String>>?,
        centerCoordinate: String?,
        displayedPinCount: Int?,
        resultCount: Int,
    ) : NautilusBasicAnalyticsEvent(
        "done store search",
        "検索ワード" to searchWord, "エリア" to area, "絞り込み条件" to searchTags, "中心座標" to centerCoordinate,
        "表示ピン数" to displayedPinCount, "検索結果件数" to resultCount,
    )

    class TapStoreSearchConditionDelete(searchWord: String?, area: List<String>?, searchTags: Map<String, List<String>>?) :
        NautilusBasicAnalyticsEvent(
            "tap store search condition delete", "検索ワード" to searchWord, "エリア" to area, "絞り込み条件" to searchTags,
        )

    class TapStoreSearchFilteringScreenClear(area: List<String>?, searchTags: Map<String, List<String>>?) :
        NautilusBasicAnalyticsEvent("tap store search filtering screen clear", "エリア" to area, "絞り込み条件" to searchTags)

    /**
     * The action is sent as "link_tap" or "swipe". The rate is stored as an Int.
     */
    class SwipeStoreList(storeListDisplayAction: StoreListDisplayAction, displayHeightRateForList: Int) :
        NautilusBasicAnalyticsEvent(
            "swipe store list", "一覧表示操作" to storeListDisplayAction, "一覧表示割合" to displayHeightRateForList,
        )
    // endregion
}

/**
 * Keeps the four content keys identical across every content event. The type is left as an enum
 * here, and buildEventProperties lowercases it later.
 */
private fun content(contentId: Int?, contentTitle: String?, categoryList: List<String>, contentType: NautilusBasicAnalyticsEvent.ContentType?): Array<Pair<String, Any?>> =
    arrayOf("コンテンツID" to contentId, "コンテンツタイトル" to contentTitle, "カテゴリ" to categoryList, "コンテンツ種別" to contentType)

private fun coupon(couponId: Int?, couponTitle: String?, categoryList: List<String>, couponType: NautilusBasicAnalyticsEvent.CouponType?): Array<Pair<String, Any?>> =
    arrayOf("クーポンID" to couponId, "クーポンタイトル" to couponTitle, "カテゴリ" to categoryList, "クーポン種別" to couponType)

/**
 * The LotteryType is stored as an object here; buildEventProperties replaces it with its integer
 * parameter when it writes the map.
 */
private fun lottery(lotteryId: Int?, lotteryTitle: String?, lotteryType: NautilusBasicAnalyticsEvent.LotteryType?): Array<Pair<String, Any?>> =
    arrayOf("抽選ID" to lotteryId, "抽選タイトル" to lotteryTitle, "抽選種別" to lotteryType)

/**
 * Five prize keys that ShowLotteryResult and TapPrizeChecking share. PrizeType is sent as "coupon"
 * or "point".
 */
private fun prize(prizeId: Int?, rank: Int?, prizeType: NautilusBasicAnalyticsEvent.PrizeType?, exchangeId: Int?, addPoint: Int?): Array<Pair<String, Any?>> =
    arrayOf("景品ID" to prizeId, "順位" to rank, "景品種別" to prizeType, "引換ID" to exchangeId, "付与ポイント" to addPoint)

/**
 * The shop ID and name pair that every shop-detail event shares.
 */
private fun shop(shopId: Int?, shopName: String?): Array<Pair<String, Any?>> = arrayOf("店舗ID" to shopId, "店舗名" to shopName)
