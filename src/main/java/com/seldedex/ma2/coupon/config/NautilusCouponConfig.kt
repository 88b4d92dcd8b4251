/*
 * Maps each coupon-module setting to a key of the shared NautilusConfig and reads it again on
 * every getter call. Nothing is cached, so a changed config value is seen at the next read. Each
 * getter passes its key's configValueName and a typed default to getValueForKey, then takes
 * stringValue, intValue or boolean with !!. A null from that accessor therefore throws
 * NullPointerException. Beyond that, the use-limit type and both detail styles are converted by
 * fromTypeValue, and the browser type is matched against enum names with INTERNAL as fallback.
 */
package com.seldedex.ma2.coupon.config

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.config.WebPresentationType

/**
 * クーポンモジュールのconfig. Each value is read from NautilusConfig on every access; the defaults
 * here are those of moduleapps-coupon.json.
 * @param config [NautilusConfig]
 */
class NautilusCouponConfig internal constructor(private val config: NautilusConfig) {
    /**
     * config key.
     */
    private enum class Key(val configValueName: String) {
        /**
         * Read as a string with default fixed_hour and converted by UseLimitType.fromTypeValue. It
         * selects which of the next two limits applies.
         */
        DEFAULT_USE_LIMIT_TYPE("ma_coupon_default_use_limit_type"),
        /**
         * An int in hours with default 24, used for the fixed_hour type.
         */
        DEFAULT_USE_LIMIT("ma_coupon_default_use_limit"),
        /**
         * An int in seconds with default 86400. That is 86400 / 3600 = 24 hours, the same span as
         * the hour default above.
         */
        DEFAULT_FIXED_PERIOD_USE_LIMIT("ma_coupon_default_fixed_period_use_limit"),
        /**
         * Compared case-insensitively with WebPresentationType names, so "internal" matches
         * INTERNAL. Text that matches no name, and the default itself, both give INTERNAL.
         */
        DEFAULT_WEB_BROWSER_TYPE("ma_coupon_default_web_browser_type"),
        /**
         * An int with default 20. The class does not check the range, so zero or negative values
         * pass through.
         */
        LIST_NUMBER_OF_COUPONS_PER_LOAD("ma_coupon_list_number_of_coupons_per_load"),
        /**
         * An int with default 2. The getter returns the raw number, and the getter's comment gives
         * 2 as grid and any other value as one column.
         */
        LIST_NUMBER_OF_COLUMNS("ma_coupon_list_number_of_columns"),
        /**
         * Read as a string with default fullscreen and converted by DetailStyle.fromTypeValue. The
         * favourite list has its own key for this.
         */
        LIST_DETAIL_SCREEN_STYLE("ma_coupon_list_detail_screen_style"),
        /**
         * Returned as a raw string with no conversion. The default sort_no matches the JSON name
         * of SortKeyName.SORT_NO.
         */
        LIST_COUPON_SORT_KEY_NAME("ma_coupon_list_coupon_sort_key_name"),
        /**
         * Returned as a raw string with default ascending. This is not the asc/desc wire name of
         * SortType, so the value cannot be sent as a SortType unchanged.
         */
        LIST_COUPON_SORT_KEY_ORDER("ma_coupon_list_coupon_sort_key_order"),
        /**
         * Each plain text key from here on is read as a string. Its default is the literal in the
         * matching getter.
         */
        LIST_SCREEN_TITLE("ma_coupon_list_screen_title"),
        LIST_LOADING_TEXT("ma_coupon_list_loading_text"),
        LIST_EMPTY_STATE_TITLE("ma_coupon_list_empty_state_title"),
        LIST_EMPTY_STATE_MESSAGE("ma_coupon_list_empty_state_message"),
        /**
         * Read with boolean and default true. The favourite list has a separate key for the same
         * choice.
         */
        LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON("ma_coupon_list_empty_state_show_reload_button"),
        LIST_LOAD_ERROR_TITLE("ma_coupon_list_load_error_title"),
        LIST_LOAD_ERROR_MESSAGE("ma_coupon_list_load_error_message"),
        LIST_RELOAD_BUTTON_TEXT("ma_coupon_list_reload_button_text"),
        /**
         * Read as a boolean with default true. It is paired with the next key, which names the
         * tab.
         */
        LIST_SHOW_OVERALL_COUPON_CATEGORY_TAB("ma_coupon_list_show_overall_coupon_category_tab"),
        LIST_OVERALL_COUPON_CATEGORY_NAME("ma_coupon_list_overall_coupon_category_name"),
        /**
         * Read as a boolean with default true. The list screen has this key, and the favourite
         * list has no counterpart.
         */
        LIST_SHOW_OPEN_FAVORITE_BUTTON_ON_TOP_BAR("ma_coupon_list_show_open_favorite_button_on_top_bar"),
        /**
         * A date pattern: yyyy is the year, M and d are the month and day without padding, H is
         * the hour from 0 to 23 and mm is two-digit minutes. The text after them is literal.
         */
        LIST_CELL_AVAILABLE_PERIOD_TEXT_FORMAT("ma_coupon_list_cell_available_period_text_format"),
        LIST_CELL_SHOW_USE_CONDITION_BUTTON_TEXT("ma_coupon_list_cell_show_use_condition_button_text"),
        LIST_CELL_SHOW_COUPON_USAGE_TEXT("ma_coupon_list_cell_show_coupon_usage_text"),
        LIST_CELL_COUPON_USABLE_TEXT("ma_coupon_list_cell_coupon_usable_text"),
        /**
         * Default クーポンを表示, which differs from the use-button text on the next key. The two keys
         * are kept apart for coupons with and without a use limit.
         */
        LIST_CELL_UNLIMIT_USE_BUTTON_TEXT("ma_coupon_list_cell_unlimit_use_button_text"),
        LIST_CELL_USE_BUTTON_TEXT("ma_coupon_list_cell_use_button_text"),
        LIST_CELL_CLOSE_BUTTON_TEXT("ma_coupon_list_cell_close_button_text"),
        /**
         * The favourite keys mirror the list keys. There are no favourite keys for per-load count,
         * sort, category tab or top-bar button, so only those list getters exist.
         */
        FAVORITE_LIST_SCREEN_TITLE("ma_coupon_favorite_list_screen_title"),
        /**
         * Read as an int with default 2, like the list column count but as a separate key.
         */
        FAVORITE_LIST_NUMBER_OF_COLUMNS("ma_coupon_favorite_list_number_of_columns"),
        /**
         * Converted by DetailStyle.fromTypeValue with default fullscreen, independently of the
         * list's style.
         */
        FAVORITE_LIST_DETAIL_SCREEN_STYLE("ma_coupon_favorite_list_detail_screen_style"),
        FAVORITE_LIST_LOADING_TEXT("ma_coupon_favorite_list_loading_text"),
        FAVORITE_LIST_EMPTY_STATE_TITLE("ma_coupon_favorite_list_empty_state_title"),
        FAVORITE_LIST_EMPTY_STATE_MESSAGE("ma_coupon_favorite_list_empty_state_message"),
        FAVORITE_LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON("ma_coupon_favorite_list_empty_state_show_reload_button"),
        FAVORITE_LIST_LOAD_ERROR_TITLE("ma_coupon_favorite_list_load_error_title"),
        FAVORITE_LIST_LOAD_ERROR_MESSAGE("ma_coupon_favorite_list_load_error_message"),
        FAVORITE_LIST_RELOAD_BUTTON_TEXT("ma_coupon_favorite_list_reload_button_text"),
        /**
         * Uses the same default pattern as the list cell, but can be configured separately.
         */
        FAVORITE_LIST_CELL_AVAILABLE_PERIOD_TEXT_FORMAT("ma_coupon_favorite_list_cell_available_period_text_format"),
        FAVORITE_LIST_CELL_SHOW_USE_CONDITION_BUTTON_TEXT("ma_coupon_favorite_list_cell_show_use_condition_button_text"),
        FAVORITE_LIST_CELL_SHOW_COUPON_USAGE_TEXT("ma_coupon_favorite_list_cell_show_coupon_usage_text"),
        FAVORITE_LIST_CELL_COUPON_USABLE_TEXT("ma_coupon_favorite_list_cell_coupon_usable_text"),
        FAVORITE_LIST_CELL_UNLIMIT_USE_BUTTON_TEXT("ma_coupon_favorite_list_cell_unlimit_use_button_text"),
        FAVORITE_LIST_CELL_USE_BUTTON_TEXT("ma_coupon_favorite_list_cell_use_button_text"),
        FAVORITE_LIST_CELL_CLOSE_BUTTON_TEXT("ma_coupon_favorite_list_cell_close_button_text"),
        /**
         * Texts for the detail screen, each read as a string with its getter's default.
         */
        DETAIL_SCREEN_TITLE("ma_coupon_detail_screen_title"),
        DETAIL_CLOSE_BUTTON_TEXT("ma_coupon_detail_close_button_text"),
        DETAIL_USE_BUTTON_TEXT("ma_coupon_detail_use_button_text"),
        /**
         * Uses the same default pattern as the cells, and is read here for the detail screen.
         */
        DETAIL_AVAILABLE_PERIOD_TEXT_FORMAT("ma_coupon_detail_available_period_text_format"),
        /**
         * Read as a string. Its default pattern ends in 有効 where the period format ends in まで, so
         * the two formats are not interchangeable.
         */
        DETAIL_COUPON_USE_LIMIT_TEXT_FORMAT("ma_coupon_detail_coupon_use_limit_text_format"),
        DETAIL_ERROR_DIALOG_TITLE("ma_coupon_detail_error_dialog_title"),
        /**
         * The message used when a coupon is not found. The next key holds the message used when
         * loading fails.
         */
        DETAIL_ERROR_DIALOG_NO_CONTENT_MESSAGE("ma_coupon_detail_error_dialog_no_content_message"),
        DETAIL_ERROR_DIALOG_LOAD_ERROR_MESSAGE("ma_coupon_detail_error_dialog_load_error_message"),
        DETAIL_ERROR_DIALOG_CLOSE_BUTTON_TEXT("ma_coupon_detail_error_dialog_close_button_text"),
        /**
         * Texts for the confirmation dialog shown before a use is recorded, each read as a string.
         */
        USE_COUPON_CONFIRM_DIALOG_TITLE("ma_coupon_use_coupon_confirm_dialog_title"),
        USE_COUPON_CONFIRM_DIALOG_MESSAGE("ma_coupon_use_coupon_confirm_dialog_message"),
        USE_COUPON_CONFIRM_DIALOG_USE_BUTTON_TEXT("ma_coupon_use_coupon_confirm_dialog_use_button_text"),
        /**
         * Default キャンセル. It is the only button text here that cancels the use dialog.
         */
        USE_COUPON_CONFIRM_DIALOG_CANCEL_BUTTON_TEXT("ma_coupon_use_coupon_confirm_dialog_cancel_button_text"),
        /**
         * The last key, with default 利用条件, the same text as the default of the cell use-condition
         * button.
         */
        USE_CONDITION_DIALOG_TITLE("ma_coupon_use_condition_dialog_title")
    }

    /** 使用後の有効期限の種類 (fixed_hour / fixed_period) */
    internal val defaultUseLimitType: UseLimitType
        get() = UseLimitType.fromTypeValue(config.getValueForKey(Key.DEFAULT_USE_LIMIT_TYPE.configValueName, "fixed_hour").stringValue!!)

    /** FIXED_HOUR の時、使用日時からの有効時間 (hours); a coupon's own useLimit has the same unit */
    internal val defaultUseLimit: Int
        get() = config.getValueForKey(Key.DEFAULT_USE_LIMIT.configValueName, 24).intValue!!

    /** FIXED_PERIOD の時、使用日時からの有効期間 (seconds) */
    internal val defaultFixedPeriodUseLimit: Int
        get() = config.getValueForKey(Key.DEFAULT_FIXED_PERIOD_USE_LIMIT.configValueName, 86400).intValue!!

    /** クーポン本文のリンクを開くブラウザ (internal / external) */
    internal val defaultWebBrowserType: WebPresentationType
        get() = config.getValueForKey(Key.DEFAULT_WEB_BROWSER_TYPE.configValueName, "internal").stringValue!!.let { value ->
            WebPresentationType.values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: WebPresentationType.INTERNAL
        }

    /** 一覧の1回の読み込み件数 */
    internal val listNumberOfCouponsPerLoad: Int
        get() = config.getValueForKey(Key.LIST_NUMBER_OF_COUPONS_PER_LOAD.configValueName, 20).intValue!!

    /** 一覧の列数 (2: grid, otherwise one column) */
    internal val listNumberOfColumns: Int
        get() = config.getValueForKey(Key.LIST_NUMBER_OF_COLUMNS.configValueName, 2).intValue!!

    /** 一覧のセル形式と詳細画面の表示形式 (none / dialog / fullscreen) */
    internal val listDetailScreenStyle: DetailStyle
        get() = DetailStyle.fromTypeValue(config.getValueForKey(Key.LIST_DETAIL_SCREEN_STYLE.configValueName, "fullscreen").stringValue!!)

    /** 一覧のソートキー (a CouponSortKey.KeyName config value) */
    internal val listCouponSortKeyName: String
        get() = config.getValueForKey(Key.LIST_COUPON_SORT_KEY_NAME.configValueName, "sort_no").stringValue!!

    /** 一覧の並び順 (ascending / descending) */
    internal val listCouponSortKeyOrder: String
        get() = config.getValueForKey(Key.LIST_COUPON_SORT_KEY_ORDER.configValueName, "ascending").stringValue!!

    /** 一覧画面タイトル */
    internal val listScreenTitle: String
        get() = config.getValueForKey(Key.LIST_SCREEN_TITLE.configValueName, "クーポン").stringValue!!

    /** 一覧の読み込み中テキスト */
    internal val listLoadingText: String
        get() = config.getValueForKey(Key.LIST_LOADING_TEXT.configValueName, "読み込み中...").stringValue!!

    /** 一覧のEmpty状態タイトル */
    internal val listEmptyStateTitle: String
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_TITLE.configValueName, "クーポンがありません").stringValue!!

    /** 一覧のEmpty状態メッセージ */
    internal val listEmptyStateMessage: String
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_MESSAGE.configValueName, "現在ご利用いただけるクーポンはありません").stringValue!!

    /** 一覧のEmpty状態で再読み込みボタンを表示するか */
    internal val listEmptyStateShowReloadButton: Boolean
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON.configValueName, true).boolean!!

    /** 一覧の読み込みエラータイトル */
    internal val listLoadErrorTitle: String
        get() = config.getValueForKey(Key.LIST_LOAD_ERROR_TITLE.configValueName, "読み込みに失敗しました").stringValue!!

    /** 一覧の読み込みエラーメッセージ */
    internal val listLoadErrorMessage: String
        get() = config.getValueForKey(Key.LIST_LOAD_ERROR_MESSAGE.configValueName, "通信環境の良いところで再度お試しください").stringValue!!

    /** 一覧の再読み込みボタンテキスト */
    internal val listReloadButtonText: String
        get() = config.getValueForKey(Key.LIST_RELOAD_BUTTON_TEXT.configValueName, "再読み込み").stringValue!!

    /** 「すべて」タブを表示するか */
    internal val listShowOverallCouponCategoryTab: Boolean
        get() = config.getValueForKey(Key.LIST_SHOW_OVERALL_COUPON_CATEGORY_TAB.configValueName, true).boolean!!

    /** 「すべて」タブの名前 */
    internal val listOverallCouponCategoryName: String
        get() = config.getValueForKey(Key.LIST_OVERALL_COUPON_CATEGORY_NAME.configValueName, "すべて").stringValue!!

    /** トップバーにお気に入り一覧ボタンを表示するか */
    internal val listShowOpenFavoriteButtonOnTopBar: Boolean
        get() = config.getValueForKey(Key.LIST_SHOW_OPEN_FAVORITE_BUTTON_ON_TOP_BAR.configValueName, true).boolean!!

    /** 一覧セルの有効期限の書式 */
    internal val listCellAvailablePeriodTextFormat: String
        get() = config.getValueForKey(Key.LIST_CELL_AVAILABLE_PERIOD_TEXT_FORMAT.configValueName, "yyyy年M月d日 H:mmまで").stringValue!!

    /** 一覧セルの利用条件ボタンテキスト */
    internal val listCellShowUseConditionButtonText: String
        get() = config.getValueForKey(Key.LIST_CELL_SHOW_USE_CONDITION_BUTTON_TEXT.configValueName, "利用条件").stringValue!!

    /** 一覧セルの使用済みテキスト */
    internal val listCellShowCouponUsageText: String
        get() = config.getValueForKey(Key.LIST_CELL_SHOW_COUPON_USAGE_TEXT.configValueName, "このクーポンは使用済みです").stringValue!!

    /** 一覧セルの使用可能期限テキスト */
    internal val listCellCouponUsableText: String
        get() = config.getValueForKey(Key.LIST_CELL_COUPON_USABLE_TEXT.configValueName, "までご利用いただけます").stringValue!!

    /** 一覧セルの無制限クーポンのボタンテキスト */
    internal val listCellUnlimitUseButtonText: String
        get() = config.getValueForKey(Key.LIST_CELL_UNLIMIT_USE_BUTTON_TEXT.configValueName, "クーポンを表示").stringValue!!

    /** 一覧セルの使用ボタンテキスト */
    internal val listCellUseButtonText: String
        get() = config.getValueForKey(Key.LIST_CELL_USE_BUTTON_TEXT.configValueName, "クーポンを使う").stringValue!!

    /** 一覧セルの閉じるボタンテキスト */
    internal val listCellCloseButtonText: String
        get() = config.getValueForKey(Key.LIST_CELL_CLOSE_BUTTON_TEXT.configValueName, "閉じる").stringValue!!

    /** お気に入り一覧画面タイトル */
    internal val favoriteListScreenTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_SCREEN_TITLE.configValueName, "お気に入りクーポン").stringValue!!

    /** お気に入り一覧の列数 */
    internal val favoriteListNumberOfColumns: Int
        get() = config.getValueForKey(Key.FAVORITE_LIST_NUMBER_OF_COLUMNS.configValueName, 2).intValue!!

    /** お気に入り一覧のセル形式と詳細画面の表示形式 */
    internal val favoriteListDetailScreenStyle: DetailStyle
        get() = DetailStyle.fromTypeValue(config.getValueForKey(Key.FAVORITE_LIST_DETAIL_SCREEN_STYLE.configValueName, "fullscreen").stringValue!!)

    /** お気に入り一覧の読み込み中テキスト */
    internal val favoriteListLoadingText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOADING_TEXT.configValueName, "読み込み中...").stringValue!!

    /** お気に入り一覧のEmpty状態タイトル */
    internal val favoriteListEmptyStateTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_EMPTY_STATE_TITLE.configValueName, "お気に入りクーポンがありません").stringValue!!

    /** お気に入り一覧のEmpty状態メッセージ */
    internal val favoriteListEmptyStateMessage: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_EMPTY_STATE_MESSAGE.configValueName, "クーポンのお気に入りボタンで登録できます").stringValue!!

    /** お気に入り一覧のEmpty状態で再読み込みボタンを表示するか */
    internal val favoriteListEmptyStateShowReloadButton: Boolean
        get() = config.getValueForKey(Key.FAVORITE_LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON.configValueName, true).boolean!!

    /** お気に入り一覧の読み込みエラータイトル */
    internal val favoriteListLoadErrorTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOAD_ERROR_TITLE.configValueName, "読み込みに失敗しました").stringValue!!

    /** お気に入り一覧の読み込みエラーメッセージ */
    internal val favoriteListLoadErrorMessage: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOAD_ERROR_MESSAGE.configValueName, "通信環境の良いところで再度お試しください").stringValue!!

    /** お気に入り一覧の再読み込みボタンテキスト */
    internal val favoriteListReloadButtonText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_RELOAD_BUTTON_TEXT.configValueName, "再読み込み").stringValue!!

    /** お気に入り一覧セルの有効期限の書式 */
    internal val favoriteListCellAvailablePeriodTextFormat: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_CELL_AVAILABLE_PERIOD_TEXT_FORMAT.configValueName, "yyyy年M月d日 H:mmまで").stringValue!!

    /** お気に入り一覧セルの利用条件ボタンテキスト */
    internal val favoriteListCellShowUseConditionButtonText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_CELL_SHOW_USE_CONDITION_BUTTON_TEXT.configValueName, "利用条件").stringValue!!

    /** お気に入り一覧セルの使用済みテキスト */
    internal val favoriteListCellShowCouponUsageText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_CELL_SHOW_COUPON_USAGE_TEXT.configValueName, "このクーポンは使用済みです").stringValue!!

    /** お気に入り一覧セルの使用可能期限テキスト */
    internal val favoriteListCellCouponUsableText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_CELL_COUPON_USABLE_TEXT.configValueName, "までご利用いただけます").stringValue!!

    /** お気に入り一覧セルの無制限クーポンのボタンテキスト */
    internal val favoriteListCellUnlimitUseButtonText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_CELL_UNLIMIT_USE_BUTTON_TEXT.configValueName, "クーポンを表示").stringValue!!

    /** お気に入り一覧セルの使用ボタンテキスト */
    internal val favoriteListCellUseButtonText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_CELL_USE_BUTTON_TEXT.configValueName, "クーポンを使う").stringValue!!

    /** お気に入り一覧セルの閉じるボタンテキスト */
    internal val favoriteListCellCloseButtonText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_CELL_CLOSE_BUTTON_TEXT.configValueName, "閉じる").stringValue!!

    /** 詳細画面タイトル */
    internal val detailScreenTitle: String
        get() = config.getValueForKey(Key.DETAIL_SCREEN_TITLE.configValueName, "クーポン詳細").stringValue!!

    /** 詳細画面の閉じるボタンテキスト */
    internal val detailCloseButtonText: String
        get() = config.getValueForKey(Key.DETAIL_CLOSE_BUTTON_TEXT.configValueName, "閉じる").stringValue!!

    /** 詳細画面の使用ボタンテキスト */
    internal val detailUseButtonText: String
        get() = config.getValueForKey(Key.DETAIL_USE_BUTTON_TEXT.configValueName, "クーポンを使う").stringValue!!

    /** 詳細画面の有効期限の書式 */
    internal val detailAvailablePeriodTextFormat: String
        get() = config.getValueForKey(Key.DETAIL_AVAILABLE_PERIOD_TEXT_FORMAT.configValueName, "yyyy年M月d日 H:mmまで").stringValue!!

    /** 使用済みクーポンの有効期限の書式 */
    internal val detailCouponUseLimitTextFormat: String
        get() = config.getValueForKey(Key.DETAIL_COUPON_USE_LIMIT_TEXT_FORMAT.configValueName, "yyyy年M月d日 H:mmまで有効").stringValue!!

    /** 詳細画面のエラーダイアログタイトル */
    internal val detailErrorDialogTitle: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_TITLE.configValueName, "エラー").stringValue!!

    /** 詳細画面のクーポンなしメッセージ */
    internal val detailErrorDialogNoContentMessage: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_NO_CONTENT_MESSAGE.configValueName, "クーポンが見つかりませんでした").stringValue!!

    /** 詳細画面の読み込みエラーメッセージ */
    internal val detailErrorDialogLoadErrorMessage: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_LOAD_ERROR_MESSAGE.configValueName, "クーポンの読み込みに失敗しました").stringValue!!

    /** 詳細画面のエラーダイアログの閉じるボタンテキスト */
    internal val detailErrorDialogCloseButtonText: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_CLOSE_BUTTON_TEXT.configValueName, "閉じる").stringValue!!

    /** 使用確認ダイアログタイトル */
    internal val useCouponConfirmDialogTitle: String
        get() = config.getValueForKey(Key.USE_COUPON_CONFIRM_DIALOG_TITLE.configValueName, "クーポンを使用しますか？").stringValue!!

    /** 使用確認ダイアログメッセージ */
    internal val useCouponConfirmDialogMessage: String
        get() = config.getValueForKey(Key.USE_COUPON_CONFIRM_DIALOG_MESSAGE.configValueName, "店員にこの画面を見せてから「使用する」を押してください").stringValue!!

    /** 使用確認ダイアログの使用ボタンテキスト */
    internal val useCouponConfirmDialogUseButtonText: String
        get() = config.getValueForKey(Key.USE_COUPON_CONFIRM_DIALOG_USE_BUTTON_TEXT.configValueName, "使用する").stringValue!!

    /** 使用確認ダイアログのキャンセルボタンテキスト */
    internal val useCouponConfirmDialogCancelButtonText: String
        get() = config.getValueForKey(Key.USE_COUPON_CONFIRM_DIALOG_CANCEL_BUTTON_TEXT.configValueName, "キャンセル").stringValue!!

    /** 利用条件ダイアログタイトル */
    internal val useConditionDialogTitle: String
        get() = config.getValueForKey(Key.USE_CONDITION_DIALOG_TITLE.configValueName, "利用条件").stringValue!!
}
