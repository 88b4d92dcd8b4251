/*
 * Sets up the shop module once and then offers shop search, shop detail, favourites and search
 * tags in two forms. Java-facing @JvmStatic methods start work on the IO dispatcher and answer
 * through listener callbacks, while internal suspend functions return view models to the module's
 * own screens. Core settings, identity values and the latest location come from interfaces
 * delegated to NautilusApp and NautilusIdentify. execInitialize assigns the API client, the
 * settings and the search-history database. Every member that reads those fields needs initialize
 * to have finished first. The many config-backed properties read the loaded settings again on each
 * access.
 */
package com.seldedex.ma2.shop

import android.app.Activity
import android.location.Location
import android.net.Uri
import android.os.Bundle

import androidx.room.Room

import com.google.android.gms.maps.model.LatLng
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusLatestLocationFeeder
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.shop.api.FavoriteShopId
import com.seldedex.ma2.shop.api.SetFavoriteShopRequest
import com.seldedex.ma2.shop.api.SetFavoriteShopResponse
import com.seldedex.ma2.shop.api.ShopApiClient
import com.seldedex.ma2.shop.api.ShopApiClientImpl
import com.seldedex.ma2.shop.api.ShopApiCommonErrorResponse
import com.seldedex.ma2.shop.api.ShopApiCommonShopNormalResponse
import com.seldedex.ma2.shop.api.ShopApiShopImage
import com.seldedex.ma2.shop.api.ShopDetailResponse
import com.seldedex.ma2.shop.api.ShopExternalLink
import com.seldedex.ma2.shop.config.NautilusShopConfig
import com.seldedex.ma2.shop.config.ShopSearchTagFilteringCondition
import com.seldedex.ma2.shop.db.NautilusShopSearchDatabase
import com.seldedex.ma2.shop.db.NautilusShopSearchWordEntity
import com.seldedex.ma2.shop.repository.NautilusShopSearchHistoryRepository
import com.seldedex.ma2.shop.view.NautilusBasicShopPinImageProvider
import com.seldedex.ma2.shop.view.NautilusShopPinImageProvider
import com.seldedex.ma2.shop.view.NautilusTagFilteringSection
import com.seldedex.ma2.shop.view.ShopDetailItem
import com.seldedex.ma2.shop.view.ShopExternalLinkForView
import com.seldedex.ma2.shop.view.ShopForView
import com.seldedex.ma2.shop.view.ShopImageForView
import com.seldedex.ma2.shop.view.ShopItemTextElement
import com.seldedex.ma2.shop.view.ShopSearchTagForView
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.geo.NautilusPrefectureCode
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * There is one object per process, so every caller shares the state set during initialization. The
 * delegated interfaces forward to NautilusApp and NautilusIdentify, so values such as the API key,
 * app info and identity fields are only usable once those are ready, which execInitialize checks
 * for NautilusApp.
 */
object NautilusShop : NautilusModule, NautilusShopSearchHistoryRepository,
    NautilusCore by NautilusApp,
    NautilusIdentifyModule by NautilusIdentify,
    NautilusLatestLocationFeeder by NautilusApp {

    /**
     * Set to true only as the last step inside the lock in execInitialize. A true value therefore
     * means apiClient, config and shopSearchDatabase are all assigned.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Serialises the initialization body so that concurrent initialize calls build the client,
     * config and database only once. The AtomicBoolean alone only gives the lock-free fast-path
     * check.
     */
    private val initializeMutex = Mutex()
    /**
     * These lateinit fields are assigned only in execInitialize. Reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var apiClient: ShopApiClient
    internal lateinit var config: NautilusShopConfig
    internal lateinit var shopSearchDatabase: NautilusShopSearchDatabase

    /**
     * Public, nullable and null by default. Nothing in this object reads or writes it, so its
     * value comes from callers.
     */
    var shopSearchTagFilteringOperation: NautilusShopSearchTagFilteringOperation? = null

    // region NautilusModule

    /**
     * NautilusShopの利用準備を行います
     * NautilusApp.initializeが事前に終わっていることを前提とします
     * */
    override suspend fun initialize() {
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize start")
        }
        // Runs execInitialize in a child coroutine on the IO dispatcher so the Room build and
        // client setup leave the caller's thread, and join makes initialize return only after it
        // completes. The scope includes the caller's coroutineContext, so the caller's Job is the
        // parent. Cancelling the caller therefore cancels initialization, and an exception in
        // execInitialize, such as the failed check on NautilusApp, fails the caller's Job.
        CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            execInitialize()
        }.join()

        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize end")
        }
    }

    /**
     * Exposes the same AtomicBoolean that execInitialize sets, so callers see true only after
     * every lateinit field is assigned.
     */
    override val isInitialized: AtomicBoolean
        get() = initialized

    override val configFileName: String
        get() = "moduleapps-shop.json"

    /**
     * NautilusModule requires these lifecycle callbacks, but this object keeps no per-activity or
     * pause state, so each one is a no-op.
     */
    override fun onPause() {}

    override fun onResume() {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}
    // endregion NautilusModule

    override fun getShopSearchWordHistory(): List<NautilusShopSearchWordEntity> {
        // Returns the DAO's selectAll result unchanged; its ordering is set by the DAO query.
        return shopSearchDatabase.nautilusShopSearchWordDao().selectAll()
    }

    override fun updateShopSearchWord(word: String) {
        // An empty word is neither stored nor used to trigger the history trim.
        if (word.isEmpty()) {
            return
        }
        // Stores the word stamped with the current time in epoch milliseconds; for example,
        // updateShopSearchWord("ramen") inserts an entity holding "ramen" and the current
        // millisecond count. Whether a repeated word replaces its old row depends on the entity
        // key and the DAO insert rule.
        shopSearchDatabase.nautilusShopSearchWordDao()
            .insert(
                NautilusShopSearchWordEntity(
                    word,
                    DatetimeProvider.nowEpochMilli()
                )
            )
        // Trimming after every insert keeps the stored count bounded by
        // config.numberOfSearchHistory; limitRecords decides which rows are removed. This reads
        // config, so it needs initialization to have finished.
        shopSearchDatabase.nautilusShopSearchWordDao().limitRecords(config.numberOfSearchHistory)
    }

    override fun deleteShopSearchWord(word: String) {
        // Empty words are ignored here as in updateShopSearchWord, so no DAO call is made.
        if (word.isEmpty()) {
            return
        }
        shopSearchDatabase.nautilusShopSearchWordDao().delete(word)
    }

    /**
     * Null until a caller assigns shopPinImageProvider. The setter takes a non-null value, so once
     * a provider is assigned the getter never falls back to the basic provider again.
     */
    private var _shopPinImageProvider: NautilusShopPinImageProvider? = null
    /**
     * 店舗ピンの画像をカスタマイズしたい場合に設定するNautilusShopPinImageProvider
     * 未設定の場合はNautilusBasicShopPinImageProviderを使用する
     * */
    var shopPinImageProvider: NautilusShopPinImageProvider
        get() = _shopPinImageProvider ?: NautilusBasicShopPinImageProvider
        set(value) {
            _shopPinImageProvider = value
        }

    /**
     * 初期表示の中心緯度
     */
    internal val searchMapInitialLatitude: Double
        get() = config.searchMapInitialLatitude

    /**
     * 初期表示の中心経度
     */
    internal val searchMapInitialLongitude: Double
        get() = config.searchMapInitialLongitude

    /**
     * 初期表示の半径
     */
    internal val searchMapInitialRadius: Double
        get() = config.searchMapInitialRadius

    /**
     * 初期値の中心地に現在地を採用するかどうかのフラグ
     */
    internal val searchMapUseCurrentLocationForInitial: Boolean
        get() = config.searchMapUseCurrentLocationForInitial

    /**
     * 現在地を表示するかどうか。
     */
    internal val searchMapShowUserLocation: Boolean
        get() = config.searchMapShowUserLocation

    /**
     * キーワード検索項目のヒントテキスト
     */
    internal val searchMapKeywordTextInputFieldPlaceholderText: String
        get() = config.searchMapKeywordTextfieldPlaceholderText

    /**
     * 絞り込み画面のヘッダテキスト
     */
    internal val searchMapFilteringViewHeaderText: String
        get() = config.searchMapFilteringViewHeaderText

    /**
     * 絞り込み画面のクリアボタンタイトル
     */
    internal val searchMapFilteringClearButtonTitle: String
        get() = config.searchMapFilteringClearButtonTitle

    /**
     * 結果一覧表示ボタンのタイトル
     */
    internal val searchListShowResultListButtonTitle: String
        get() = config.searchListShowResultListButtonTitle

    /**
     * 距離を表示するテキストのフォーマットを行う閾値
     */
    internal val textFormatThreshold: Int
        get() = config.searchListResultDistanceTextFormatThreshold

    /**
     * 閾値より近い場合の区切り文字
     */
    internal val nearGroupSeparator: Char
        get() = config.searchListResultDistanceTextFormatNearGroupSeparator[0]

    /**
     * 閾値より近い場合の小数点
     */
    internal val nearDecimalSeparator: Char
        get() = config.searchListResultDistanceTextFormatNearDecimalSeparator[0]

    /**
     * 閾値より近い場合の小数点以下の最大桁数
     */
    internal val nearFractionalLength: Int
        get() = config.searchListResultDistanceTextFormatNearFractionalLength

    /**
     * 閾値より近い場合の単位
     */
    internal val nearUnit: String
        get() = config.searchListResultDistanceTextFormatNearUnit

    /**
     * 閾値より遠い場合の区切り文字
     */
    internal val farGroupSeparator: Char
        get() = config.searchListResultDistanceTextFormatFarGroupSeparator[0]

    /**
     * 閾値より遠い場合の小数点
     */
    internal val farDecimalSeparator: Char
        get() = config.searchListResultDistanceTextFormatFarDecimalSeparator[0]

    /**
     * 閾値より遠い場合の小数点以下の最大桁数
     */
    internal val farFractionalLength: Int
        get() = config.searchListResultDistanceTextFormatFarFractionalLength

    /**
     * 閾値より遠い場合の単位
     */
    internal val farUnit: String
        get() = config.searchListResultDistanceTextFormatFarUnit

    /**
     * 検索結果一覧に表示する店舗項目タイトル
     */
    internal val searchListResultItemTitleElement: ShopItemTextElement
        get() = ShopItemTextElement.fromElementName(config.searchListResultItemTitleElement)

    /**
     * 検索結果一覧に表示する店舗項目1行目
     */
    internal val searchListResultItemBody1Element: ShopItemTextElement
        get() = ShopItemTextElement.fromElementName(config.searchListResultItemBody1Element)

    /**
     * 検索結果一覧に表示する店舗項目2行目
     */
    internal val searchListResultItemBody2Element: ShopItemTextElement
        get() = ShopItemTextElement.fromElementName(config.searchListResultItemBody2Element)

    /**
     * 店舗詳細画面の画面タイトル
     */
    internal val detailScreenTitle: String
        get() = config.detailScreenTitle
    /**
     * 店舗詳細画面マップ半径
     */
    internal val detailMapRadius: Double
        get() = config.detailMapRadius
    /**
     * 表示項目
     */
    internal val detailVisibleItems: List<ShopDetailItem>
        get() = config.detailVisibleItems.mapNotNull {
            // Entries for which fromTypeValue returns null are dropped by mapNotNull, and the rest
            // keep their config order. The list is rebuilt on every read.
            ShopDetailItem.fromTypeValue(it)
        }

    /**
     * 営業時間ヘッダテキスト
     */
    internal val detailBusinessHourHeaderText: String
        get() = config.detailBusinessHourHeaderText
    /**
     * 休業日ヘッダテキスト
     */
    internal val detailHolidayHeaderText: String
        get() = config.detailHolidayHeaderText
    /**
     * 昼の平均予算ヘッダテキスト
     */
    internal val detailAverageBudgetForDaytimeHeaderText: String
        get() = config.detailAverageBudgetForDaytimeHeaderText
    /**
     * 夜の平均予算ヘッダテキスト
     */
    internal val detailAverageBudgetForNighttimeHeaderText: String
        get() = config.detailAverageBudgetForNighttimeHeaderText
    /**
     * 平均予算ヘッダテキスト
     */
    internal val detailAverageBudgetHeaderText: String
        get() = config.detailAverageBudgetHeaderText
    /**
     * アピールポイントヘッダテキスト
     */
    internal val detailShopAppealHeaderText: String
        get() = config.detailShopAppealHeaderText
    /**
     * 広告文ヘッダテキスト
     */
    internal val detailShopAdsMessageHeaderText: String
        get() = config.detailShopAdsMessageHeaderText
    /**
     * 住所ヘッダテキスト
     */
    internal val detailShopAddressHeaderText: String
        get() = config.detailShopAddressHeaderText
    /**
     * 電話番号ヘッダテキスト
     */
    internal val detailShopTelephoneHeaderText: String
        get() = config.detailShopTelephoneHeaderText
    /**
     * 業態ヘッダテキスト
     */
    internal val detailShopBusinessHeaderText: String
        get() = config.detailShopBusinessHeaderText
    /**
     * アクセス方法ヘッダテキスト
     */
    internal val detailShopAccessHeaderText: String
        get() = config.detailShopAccessHeaderText
    /**
     * 緊急通知ヘッダテキスト
     */
    internal val detailShopEmergencyNotificationHeaderText: String
        get() = config.detailShopEmergencyNotificationHeaderText
    /**
     * 距離ヘッダテキスト
     */
    internal val detailShopDistanceHeaderText: String
        get() = config.detailShopDistanceHeaderText

    /**
     * タグ絞り込み画面のタグ列数
     */
    internal val tagFilteringNumberOfTagColumns: Int
        get() = config.tagFilteringNumberOfTagColumns

    /**
     * 絞り込み画面のタイトル
     */
    internal val tagFilteringScreenTitle: String
        get() = config.tagFilteringScreenTitle
    /**
     * 絞り込み画面のクリアボタンタイトル
     */
    internal val tagFilteringClearButtonTitle: String
        get() = config.tagFilteringClearButtonTitle
    /**
     * 表示するセクション
     */
    internal val tagFilteringSections: List<NautilusTagFilteringSection>
        get() = config.tagFilteringSections.mapNotNull {
            // Same filtering as detailVisibleItems: values for which fromTypeValue gives null are
            // left out, the config order is kept, and the list is recomputed on each access.
            NautilusTagFilteringSection.fromTypeValue(it)
        }

    /**
     * 業態セクションヘッダのテキスト
     */
    internal val tagFilteringBusinessSectionHeaderText: String
        get() = config.tagFilteringBusinessSectionHeaderText
    /**
     * 都道府県セクションヘッダのテキスト
     */
    internal val tagFilteringPrefectureSectionHeaderText: String
        get() = config.tagFilteringPrefectureSectionHeaderText
    /**
     * 都道府県選択項目の未選択時テキスト
     */
    internal val tagFilteringPrefectureSectionNoSelectionText: String
        get() = config.tagFilteringPrefectureSectionNoSelectionText
    /**
     * タグセクションヘッダのテキスト
     */
    internal val tagFilteringTagSectionHeaderFormat: String
        get() = config.tagFilteringTagSectionHeaderFormat
    /**
     * 未選択時テキスト
     */
    internal val prefectureSelectionNoSelectionItemText: String
        get() = config.prefectureSelectionNoSelectionItemText
    /**
     * 検索ボタンタイトル
     */
    internal val tagFilteringSearchButtonTitle: String
        get() = config.tagFilteringSearchButtonTitle
    /**
     * 異カテゴリ間の検索条件
     */
    internal val tagFilteringDifferentCategorySearchOperation: ShopSearchTagFilteringCondition
        get() = config.tagFilteringDifferentCategorySearchOperation
    /**
     * 同カテゴリ間の検索条件
     */
    internal val tagFilteringSameCategorySearchOperation: ShopSearchTagFilteringCondition
        get() = config.tagFilteringSameCategorySearchOperation

    /**
     * お気に入り画面のタイトル
     */
    internal val favoriteListScreenTitle: String
        get() = config.favoriteListScreenTitle

    /**
     * お気に入りが0のステートタイトル
     */
    internal val favoriteListEmptyStateTitle: String
        get() = config.favoriteListEmptyStateTitle

    /**
     * お気に入りが0のステートメッセージ
     */
    internal val favoriteListEmptyStateMessage: String
        get() = config.favoriteListEmptyStateMessage

    /**
     * お気に入りが0のステートで再読み込みボタン表示のフラグ
     */
    internal val favoriteListEmptyStateShowReloadButton: Boolean
        get() = config.favoriteListEmptyStateShowReloadButton

    /**
     * 再読み込みボタンテキスト
     */
    internal val favoriteListReloadButtonText: String
        get() = config.favoriteListReloadButtonText

    /**
     * お気に入り一覧読み込みエラーステートタイトル
     */
    internal val favoriteListLoadErrorTitle: String
        get() = config.favoriteListLoadErrorTitle

    /**
     * お気に入り一覧読み込みエラーステートテキスト
     */
    internal val favoriteListLoadErrorMessage: String
        get() = config.favoriteListLoadErrorMessage

    /**
     * お気に入り一覧読み込み時の取得店舗数
     */
    internal val favoriteListLoadLimit: Int
        get() = config.favoriteListNumberOfShopsPerLoad

    /**
     * お気に入り一覧追加読み込みエラー時のダイアログタイトル
     */
    internal val favoriteListLoadMoreErrorDialogTitle: String
        get() = config.favoriteListLoadMoreErrorDialogTitle

    /**
     * お気に入り一覧追加読み込みエラー時のダイアログメッセージ
     */
    internal val favoriteListLoadMoreErrorDialogMessage: String
        get() = config.favoriteListLoadMoreErrorDialogMessage

    /**
     * お気に入り一覧追加読み込みエラー時のダイアログ閉じるボタンテキスト
     */
    internal val favoriteListLoadMoreErrorDialogCloseButtonText: String
        get() = config.favoriteListLoadMoreErrorDialogCloseButtonText

    /**
     * 閾値より近い場合の区切り文字
     */
    internal val favoriteListDistanceTextFormatNearGroupSeparator: String
        get() = config.favoriteListDistanceTextFormatNearGroupSeparator

    /**
     * 閾値より近い場合の小数点
     */
    internal val favoriteListDistanceTextFormatNearDecimalSeparator: String
        get() = config.favoriteListDistanceTextFormatNearDecimalSeparator

    /**
     * 閾値より近い場合の小数点以下の最大桁数
     */
    internal val favoriteListDistanceTextFormatNearFractionalLength: Int
        get() = config.favoriteListDistanceTextFormatNearFractionalLength

    /**
     * 閾値より近い場合の単位
     */
    internal val favoriteListDistanceTextFormatNearUnit: String
        get() = config.favoriteListDistanceTextFormatNearUnit

    /**
     * 閾値より遠い場合の区切り文字
     */
    internal val favoriteListDistanceTextFormatFarGroupSeparator: String
        get() = config.favoriteListDistanceTextFormatFarGroupSeparator

    /**
     * 閾値より遠い場合の小数点
     */
    internal val favoriteListDistanceTextFormatFarDecimalSeparator: String
        get() = config.favoriteListDistanceTextFormatFarDecimalSeparator

    /**
     * 閾値より遠い場合の小数点以下の最大桁数
     */
    internal val favoriteListDistanceTextFormatFarFractionalLength: Int
        get() = config.favoriteListDistanceTextFormatFarFractionalLength

    /**
     * 閾値より遠い場合の単位
     */
    internal val favoriteListDistanceTextFormatFarUnit: String
        get() = config.favoriteListDistanceTextFormatFarUnit

    /**
     * 距離を表示するテキストのフォーマットを行う閾値
     */
    internal val favoriteListDistanceTextFormatThreshold: Int
        get() = config.favoriteListDistanceTextFormatThreshold

    /**
     * 店舗項目タイトル
     */
    internal val favoriteListItemTitleElement: ShopItemTextElement
        get() = ShopItemTextElement.fromElementName(config.favoriteListItemTitleElement)

    /**
     * 店舗項目1行目
     */
    internal val favoriteListItemBody1Element: ShopItemTextElement
        get() = ShopItemTextElement.fromElementName(config.favoriteListItemBody1Element)

    /**
     * 店舗項目2行目
     */
    internal val favoriteListItemBody2Element: ShopItemTextElement
        get() = ShopItemTextElement.fromElementName(config.favoriteListItemBody2Element)

    /**
     * お気に入り一覧読み込み中のテキスト
     */
    internal val favoriteListLoadingText: String
        get() = config.favoriteListLoadingText

    /**
     * 店舗一覧画面のタイトル
     */
    internal val listScreenTitle: String
        get() = config.listScreenTitle

    /**
     * 店舗が0のステートタイトル
     */
    internal val listEmptyStateTitle: String
        get() = config.listEmptyStateTitle

    /**
     * 店舗が0のステートメッセージ
     */
    internal val listEmptyStateMessage: String
        get() = config.listEmptyStateMessage

    /**
     * 店舗が0のステートで再読み込みボタン表示のフラグ
     */
    internal val listEmptyStateShowReloadButton: Boolean
        get() = config.listEmptyStateShowReloadButton

    /**
     * 再読み込みボタンテキスト
     */
    internal val listReloadButtonText: String
        get() = config.listReloadButtonText

    /**
     * 店舗一覧読み込みエラーステートタイトル
     */
    internal val listLoadErrorTitle: String
        get() = config.listLoadErrorTitle

    /**
     * 店舗一覧読み込みエラーステートテキスト
     */
    internal val listLoadErrorMessage: String
        get() = config.listLoadErrorMessage

    /**
     * 閾値より近い場合の区切り文字
     */
    internal val listDistanceTextFormatNearGroupSeparator: Char
        get() = config.listDistanceTextFormatNearGroupSeparator[0]

    /**
     * 閾値より近い場合の小数点
     */
    internal val listDistanceTextFormatNearDecimalSeparator: Char
        get() = config.listDistanceTextFormatNearDecimalSeparator[0]

    /**
     * 閾値より近い場合の小数点以下の最大桁数
     */
    internal val listDistanceTextFormatNearFractionalLength: Int
        get() = config.listDistanceTextFormatNearFractionalLength

    /**
     * 閾値より近い場合の単位
     */
    internal val listDistanceTextFormatNearUnit: String
        get() = config.listDistanceTextFormatNearUnit

    /**
     * 閾値より遠い場合の区切り文字
     */
    internal val listDistanceTextFormatFarGroupSeparator: Char
        get() = config.listDistanceTextFormatFarGroupSeparator[0]

    /**
     * 閾値より遠い場合の小数点
     */
    internal val listDistanceTextFormatFarDecimalSeparator: Char
        get() = config.listDistanceTextFormatFarDecimalSeparator[0]

    /**
     * 閾値より遠い場合の小数点以下の最大桁数
     */
    internal val listDistanceTextFormatFarFractionalLength: Int
        get() = config.listDistanceTextFormatFarFractionalLength

    /**
     * 閾値より遠い場合の単位
     */
    internal val listDistanceTextFormatFarUnit: String
        get() = config.listDistanceTextFormatFarUnit

    /**
     * 距離を表示するテキストのフォーマットを行う閾値
     */
    internal val listDistanceTextFormatThreshold: Int
        get() = config.listDistanceTextFormatThreshold

    /**
     * 店舗項目タイトル
     */
    internal val listItemTitleElement: ShopItemTextElement
        get() = ShopItemTextElement.fromElementName(config.listItemTitleElement)

    /**
     * 店舗項目1行目
     */
    internal val listItemBody1Element: ShopItemTextElement
        get() = ShopItemTextElement.fromElementName(config.listItemBody1Element)

    /**
     * 店舗項目2行目
     */
    internal val listItemBody2Element: ShopItemTextElement
        get() = ShopItemTextElement.fromElementName(config.listItemBody2Element)

    /**
     * 店舗一覧読み込み中のテキスト
     */
    internal val listLoadingText: String
        get() = config.listLoadingText

    /**
     * Does the actual setup; initialize calls it on the IO dispatcher. It uses double-checked
     * locking: a lock-free check of initialized, then the same check again under initializeMutex.
     * Only the first caller builds the client, config and database, while later or concurrent
     * callers log a warning and return.
     */
    internal suspend fun execInitialize() {
        // Throws IllegalStateException when NautilusApp is not initialized, because the API key,
        // environment, app info, log level and application context used below come from the
        // delegated interfaces.
        check(NautilusApp.initialized) { "${javaClass.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}" }

        // Adds this module to NautilusApp.modules on each call, before either initialized check.
        NautilusApp.modules.add(this)

        // Lock-free fast path for calls made after setup has completed.
        if (initialized.get()) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w("initialize abort:already initialized")
            }
            return
        }
        // withLock suspends a second caller here without blocking a thread until the first one
        // releases the mutex.
        initializeMutex.withLock {
            // ロック待ちの間に他の呼び出しで初期化が終わっている場合がある
            if (initialized.get()) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("initialize abort:already initialized(withLock)")
                }
                return
            }
            // The network log level is set first, so it is already in place when
            // NetworkUtil.okHttpClient() is called for the API client below.
            NetworkUtil.logLevel = nautilusLogLevel
            apiClient = ShopApiClientImpl(
                nautilusApiKey,
                nautilusConfig.environment,
                nautilusAppInfo,
                NetworkUtil.okHttpClient()
            )
            // Built from the NautilusConfig object; every config-backed property in this object
            // reads from this single instance.
            config = NautilusShopConfig(NautilusConfig)
            // One Room database instance for the process, built here on the IO dispatcher and used
            // by the search-history methods above.
            shopSearchDatabase = Room.databaseBuilder(
                applicationContext,
                NautilusShopSearchDatabase::class.java,
                "nautilus_shop_database"
            ).build()
            // Set last so that no caller ever sees true while a field is still unassigned.
            initialized.set(true)
        }
    }

    /**
     * Callback contract for the Java-facing methods: onSuccess carries the result,
     * onApiProcessFailure an error the API itself returned, and onFailure any other exception. The
     * in variance lets a listener for a supertype of T be used where one for T is asked for; for
     * example, a listener typed for Any fits a Shop slot.
     */
    interface BaseShopResponseListener<in T> {
        fun onSuccess(result: T)
        fun onApiProcessFailure(error: ShopApiError)
        fun onFailure(exception: Exception)
    }

    /**
     * These fixed-type subinterfaces give Java callers one concrete type to implement per
     * operation.
     */
    interface ShopListResponseListener : BaseShopResponseListener<List<Shop>>

    interface ShopDetailResponseListener : BaseShopResponseListener<Shop>

    interface UpdateFavoriteResponseListener : BaseShopResponseListener<Unit>

    interface ShopSearchTagListResponseListener : BaseShopResponseListener<List<ShopSearchTag>>

    /**
     * Fetches shops within range of location, paged by offset and limit, which may be null. The
     * latest known device location from the delegated feeder is sent as a separate argument. Each
     * call gets its own scope with a fresh Job on the IO dispatcher. The scope is not stored, so
     * this code offers no way to cancel a request. Callbacks run on an IO thread, so UI callers
     * must switch threads themselves.
     */
    @JvmStatic
    fun getShopList(
        offset: Int?,
        limit: Int?,
        location: Location,
        range: Int,
        responseListener: ShopListResponseListener
    ) {
        /**
         * An exception thrown in the async block, rethrown by await, skips onSuccess. It fails the
         * launch and goes to the handler built from responseListener.
         */
        CoroutineScope(Job() + Dispatchers.IO).launch(context = createCoroutineExceptionHandler(responseListener)) {
            // Read once when the coroutine starts, so a location update that arrives during the
            // request is not used.
            val latestLocation = this@NautilusShop.latestLocation
            val result = async {
                return@async getShopListDeferredResult(location, range, limit, offset, latestLocation)
            }
            responseListener.onSuccess(result.await())
        }
    }


    /**
     * Search in which every filter is optional. The nulls are passed unchanged to
     * NautilusShopSearchShopDeferredResult, which is constructed and then invoked, and the list it
     * returns goes to onSuccess. shopSearchTagList is a list of tag groups and is passed as given.
     */
    @JvmStatic
    fun searchShop(
        location: Location?,
        range: Int?,
        shopName: String?,
        prefectureList: List<NautilusPrefectureCode>?,
        shopSearchTagList: List<List<ShopSearchTag>>?,
        shopIdList: List<Int>?,
        clientShopCdList: List<String>?,
        responseListener: ShopListResponseListener
    ) {
        CoroutineScope(Job() + Dispatchers.IO).launch(context = createCoroutineExceptionHandler(responseListener)) {
            val result = async {
                return@async NautilusShopSearchShopDeferredResult(
                    prefectureList,
                    shopName,
                    shopSearchTagList,
                    shopIdList,
                    location,
                    range,
                    clientShopCdList
                )()
            }
            responseListener.onSuccess(result.await())
        }
    }

    /**
     * Looks up one shop by shopId or clientShopCd. Both are passed through as they are, so
     * getShopDetailDeferredResult decides what happens when both or neither are given.
     */
    @JvmStatic
    fun getShopDetail(
        shopId: Int?,
        clientShopCd: String?,
        responseListener: ShopDetailResponseListener
    ) {
        CoroutineScope(Job() + Dispatchers.IO).launch(context = createCoroutineExceptionHandler(responseListener)) {
            val result = async {
                return@async getShopDetailDeferredResult(shopId, clientShopCd)
            }
            // A null detail result is reported through onFailure with a generic exception, not
            // through onApiProcessFailure.
            result.await()?.let {
                responseListener.onSuccess(it)
            } ?: run {
                responseListener.onFailure(Exception("Unexpected!!"))
            }
        }
    }

    /**
     * Adds and removes favourites in a single request through setFavoriteShop; either list may be
     * null.
     */
    @JvmStatic
    fun updateFavorite(
        addFavoriteShopIdList: List<Int>?,
        removeFavoriteShopIdList: List<Int>?,
        responseListener: UpdateFavoriteResponseListener
    ) {
        CoroutineScope(Job() + Dispatchers.IO).launch(context = createCoroutineExceptionHandler(responseListener)) {
            val result = async {
                return@async setFavoriteShop(
                    addFavoriteShopIdList,
                    removeFavoriteShopIdList
                )
            }
            // The response is awaited only for completion and its content, even a null response,
            // is never inspected. onSuccess(Unit) therefore follows any call that did not throw.
            result.await()
            responseListener.onSuccess(Unit)
        }
    }

    @JvmStatic
    fun getFavoriteShopList(
        order: NautilusFavoriteShopSortOrder? = null,
        responseListener: ShopListResponseListener
    ) {
        CoroutineScope(Job() + Dispatchers.IO).launch(context = createCoroutineExceptionHandler(responseListener)) {
            val result = async {
                // The favourites in the requested order, looked up by shop id or client shop code.
                return@async loadFavoriteShopsFromDeferredResult(order)
            }
            responseListener.onSuccess(result.await())
        }
    }

    /**
     * Takes no filters: the deferred-result object is created and invoked, and its list is passed
     * straight to onSuccess.
     */
    @JvmStatic
    fun getShopSearchTagList(responseListener: ShopSearchTagListResponseListener) {
        CoroutineScope(Job() + Dispatchers.IO).launch(context = createCoroutineExceptionHandler(responseListener)) {
            val result = async {
                return@async NautilusShopGetShopSearchTagListDeferredResult()()
            }
            responseListener.onSuccess(result.await())
        }
    }

    /**
     * Latitude and longitude arrive as strings and are passed on unparsed; limit and offset
     * default to null.
     */
    internal suspend fun getShopList(latitude: String, longitude: String, range: Int, limit: Int? = null, offset: Int? = null): List<ShopForView> {
        return withContext(Dispatchers.IO) {
            // Shops whose coordinates fail to parse are dropped.
            getShopListForView(latitude, longitude, range, limit, offset)
        }
    }

    /**
     * Moves the tag-list loading onto the IO dispatcher and returns its view list as given.
     */
    internal suspend fun getShopSearchTagList(): List<ShopSearchTagForView> {
        return withContext(Dispatchers.IO) {
            getShopSearchTagListForView()
        }
    }

    /**
     * Every filter defaults to null, so a screen names only the filters it uses.
     */
    internal suspend fun findShop(latitude: String? = null,
                                  longitude: String? = null,
                                  range: Int? = null,
                                  prefectureIdList: List<Int>? = null,
                                  businessIdList: List<Int>? = null,
                                  shopName: String? = null,
                                  municipalityIdList: List<Int>? = null,
                                  shopSearchTagIdList: List<List<Int>>? = null,
                                  shopIdList: List<Int>? = null,
                                  clientShopCodeList: List<String>? = null): List<ShopForView> {
        return withContext(Dispatchers.IO) {
            // Calls the package-level findShop, whose positional order differs from this
            // function's parameter order: the id lists and name come first, the coordinates later.
            // Several arguments share the type List<Int>?, so swapping two of them in either
            // signature would still compile and send the wrong filter.
            com.seldedex.ma2.shop.findShop(
                prefectureIdList,
                businessIdList,
                shopName,
                municipalityIdList,
                shopSearchTagIdList,
                shopIdList,
                latitude,
                longitude,
                range,
                clientShopCodeList
            )
        }
    }

    /**
     * Shared by the two getShopDetail overloads below. Each overload passes exactly one identifier
     * and null for the other.
     */
    private suspend fun getShopDetailCore(shopId: Int?, clientShopCode: String?): ShopForView? {
        return withContext(Dispatchers.IO) {
            // Coordinates that do not parse give null, as in convertForViewOrNull.
            try {
                getShopDetailForView(shopId, clientShopCode)
            } catch (exception: NumberFormatException) {
                null
            }
        }
    }

    internal suspend fun getShopDetail(shopId: Int): ShopForView? {
        return getShopDetailCore(shopId, null)
    }

    internal suspend fun getShopDetail(clientShopCode: String): ShopForView? {
        return getShopDetailCore(null, clientShopCode)
    }

    /**
     * Returns favourite ids only, not shop data; order goes to loadFavoriteShopIdList unchanged,
     * and null is allowed.
     */
    internal suspend fun getFavoriteShopIdList(order: NautilusFavoriteShopSortOrder? = null): List<FavoriteShopId> {
        return withContext(Dispatchers.IO) {
            loadFavoriteShopIdList(order)
        }
    }

    /**
     * The optional latitude and longitude strings are passed on unparsed together with the id
     * list.
     */
    internal suspend fun getFavoriteShopList(shopIdList: List<Int>, latitude: String? = null, longitude: String? = null): List<ShopForView> {
        return withContext(Dispatchers.IO) {
            loadFavoriteShopList(shopIdList, latitude, longitude)
        }
    }

    /**
     * Runs loadAllFavoriteShopList on the IO dispatcher and returns its list unchanged.
     */
    internal suspend fun getAllFavoriteShopList(): List<ShopForView> {
        return withContext(Dispatchers.IO) {
            loadAllFavoriteShopList()
        }
    }

    /**
     * Builds one request from the app version, locale and OS version, the identity values
     * shopAccountAppId, cId and pId from the delegated interfaces, and both id lists. A null list
     * is sent as null, not as an empty list. The nullable return type lets the client report no
     * response with null.
     */
    internal suspend fun setFavoriteShop(addShopIdList: List<Int>? = null, deleteShopIdList: List<Int>? = null): SetFavoriteShopResponse? {
        return withContext(Dispatchers.IO) {
            apiClient.setFavoriteShop(
                SetFavoriteShopRequest(
                    appVersion = nautilusAppInfo.appVersion,
                    appLocale = nautilusAppInfo.appLocale,
                    osVersion = nautilusAppInfo.osVersion,
                    shopAccountAppId = shopAccountAppId,
                    cId = cId,
                    pId = pId,
                    addShopIdList = addShopIdList,
                    deleteShopIdList = deleteShopIdList
                )
            )
        }
    }

    /**
     * The inner call is made on the withContext block's CoroutineScope receiver. It therefore
     * resolves to a function with that receiver and does not call this method again.
     */
    internal suspend fun addFavoriteShop(shopId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            // True when the shop is among the favourites fetched again after the add. An
            // exception propagates instead of producing false.
            this.addFavoriteShop(shopId)
        }
    }

    /**
     * Same shape as addFavoriteShop: the call goes through the block's CoroutineScope receiver on
     * the IO dispatcher, and its Boolean is returned unchanged.
     */
    internal suspend fun deleteFavoriteShop(shopId: Int): Boolean {
        return withContext(Dispatchers.IO) {
            this.deleteFavoriteShop(shopId)
        }
    }

    /**
     * 緯度経度を数値に変換できない場合はnullを返す
     */
    internal fun ShopApiCommonShopNormalResponse.convertForViewOrNull(): ShopForView? {
        try {
            val latLng = LatLng(shopLatitude.toDouble(), shopLongitude.toDouble())
            // A null image or link list stays null rather than becoming empty, and every entry is
            // copied. convert, by contrast, drops entries that lack a path, url or sortNo.
            val shopImageList = shopImageList?.map {
                ShopImageForView(it.imagePath, it.sortNo)
            }
            val shopExternalLinkList = shopExternalLinkList?.map {
                ShopExternalLinkForView(it.linkText, it.url, it.sortNo)
            }

            // The publish datetimes and flagFavorite are passed through raw here. convert instead
            // wraps the datetimes in NautilusZonedDateTime and turns a null flagFavorite into
            // false.
            return ShopForView(
                shopId = shopId,
                shopType = shopType,
                shopName = shopName,
                openTime = openTime,
                holiday = holiday,
                publishStartDatetime = publishStartDatetime,
                publishEndDatetime = publishEndDatetime,
                averageBudget1 = averageBudget1,
                averageBudget2 = averageBudget2,
                averageBudgetDisplay = averageBudgetDisplay,
                shopAppeal = shopAppeal,
                copy = copy,
                address = address,
                tel = tel,
                businessId = businessId,
                businessName = businessName,
                shopLatLng = latLng,
                shopImageList = shopImageList,
                clientShopCode = clientShopCode,
                shopExternalLinkList = shopExternalLinkList,
                mobileAccess = mobileAccess,
                emergencyNotification = emergencyNotification,
                distance = distance,
                shopSearchTagIdList = shopSearchTagIdList,
                flagFavorite = flagFavorite)
        } catch (exception: NumberFormatException) {
            return null
        }
    }

    /**
     * APIのエラーレスポンスはShopApiErrorとして、それ以外はExceptionとして通知する
     */
    internal fun Throwable.parseError(
        onApiProcessFailure: ((ShopApiError) -> Unit),
        onFailure: ((Exception) -> Unit)
    ) {
        // Only an invalid-status exception whose parsed body is a ShopApiCommonErrorResponse
        // counts as an API error. The same exception type with any other body falls through to
        // onFailure as a plain Exception.
        if (this is MaBaasApiInvalidStatusCodeException) {
            val modulesApiErrorResponse = errorResponse
            if (modulesApiErrorResponse is ShopApiCommonErrorResponse) {
                // The error body's date is wrapped in NautilusZonedDateTime, and errorMessage,
                // errorCode and pId are copied in that order into ShopApiError.
                onApiProcessFailure(
                    ShopApiError(
                        NautilusZonedDateTime(
                            modulesApiErrorResponse.date
                        ), modulesApiErrorResponse.errorMessage, modulesApiErrorResponse.errorCode, modulesApiErrorResponse.pId
                    )
                )
                return
            }
        }

        // Exceptionの場合はそのまま返す
        if (this is Exception) {
            onFailure(this)
            return
        }

        // それ以外の場合は、共通の内部エラーを返す
        onFailure(Exception("Unexpected!!"))
    }

    /**
     * Maps a list-item response to the public Shop model and returns null when latitude or
     * longitude does not parse as a double. Only NumberFormatException is caught, so any other
     * exception, for example one from building a NautilusZonedDateTime, propagates to the caller.
     */
    internal fun ShopApiCommonShopNormalResponse.convert(): Shop? {
        try {
            return Shop(
                shopId,
                shopType,
                shopName,
                openTime,
                holiday,
                NautilusZonedDateTime(publishStartDatetime),
                publishEndDatetime?.let { NautilusZonedDateTime(it) },
                averageBudget1,
                averageBudget2,
                averageBudgetDisplay,
                shopAppeal,
                copy,
                address,
                tel,
                businessId,
                businessName,
                shopLatitude.toDouble(),
                shopLongitude.toDouble(),
                shopImageList?.mapNotNull {
                    // Images missing a path or sortNo are dropped by mapNotNull; a null list stays
                    // null.
                    it.convert()
                },
                clientShopCode,
                shopExternalLinkList?.mapNotNull {
                    // Links missing a url or sortNo are dropped the same way.
                    it.convert()
                },
                mobileAccess,
                emergencyNotification,
                distance,
                shopSearchTagIdList,
                flagFavorite ?: false
            )
        } catch (exception: NumberFormatException) {
            return null
        }
    }

    /**
     * Repeats the list-item mapping field by field for the detail response type. It follows the
     * same null-on-bad-coordinates rule and the same false default for a missing flagFavorite.
     */
    internal fun ShopDetailResponse.convert(): Shop? {
        try {
            return Shop(
                shopId,
                shopType,
                shopName,
                openTime,
                holiday,
                NautilusZonedDateTime(publishStartDatetime),
                publishEndDatetime?.let { NautilusZonedDateTime(it) },
                averageBudget1,
                averageBudget2,
                averageBudgetDisplay,
                shopAppeal,
                copy,
                address,
                tel,
                businessId,
                businessName,
                shopLatitude.toDouble(),
                shopLongitude.toDouble(),
                shopImageList?.mapNotNull {
                    it.convert()
                },
                clientShopCode,
                shopExternalLinkList?.mapNotNull {
                    it.convert()
                },
                mobileAccess,
                emergencyNotification,
                distance,
                shopSearchTagIdList,
                flagFavorite ?: false
            )
        } catch (exception: NumberFormatException) {
            return null
        }
    }

    /**
     * Maps an API tag to the public ShopSearchTag. A null imagePath becomes Uri.EMPTY, so the
     * resulting image Uri is never null.
     */
    internal fun com.seldedex.ma2.shop.api.ShopSearchTag.convert(): ShopSearchTag {
        return ShopSearchTag(
            hierarchy,
            tagId,
            parentTagId,
            tagName,
            sortNo,
            alias,
            imagePath?.let { Uri.parse(it) } ?: Uri.EMPTY
        )
    }

    private fun ShopApiShopImage.convert(): ShopImage? {
        // Uri.parse does not validate its input, so any non-null path is accepted; only a missing
        // path or sortNo drops the image.
        if (imagePath != null && sortNo != null) {
            return ShopImage(Uri.parse(imagePath), sortNo)
        }
        return null
    }

    private fun ShopExternalLink.convert(): ShopLink? {
        // A link needs both url and sortNo; linkText is passed through as it is.
        if (url != null && sortNo != null) {
            return ShopLink(Uri.parse(url), linkText, sortNo)
        }
        return null
    }

    /**
     * Every Java-facing method attaches the handler returned here to its launch. Uncaught failures
     * from the async work therefore go to a ShopExceptionHandler built around that listener, not
     * to the thread's default handler.
     */
    private fun <T> createCoroutineExceptionHandler(responseListener: BaseShopResponseListener<T>): CoroutineExceptionHandler {
        return ShopExceptionHandler(responseListener)
    }
}
