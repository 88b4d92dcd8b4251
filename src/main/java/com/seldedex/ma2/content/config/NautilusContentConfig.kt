/*
 * Exposes the content module's settings as typed properties over NautilusConfig. Each getter reads
 * its key on every access with a built-in default, so a changed config value is seen at the next
 * read. The private Key enum holds the string each property looks up. A property passes that
 * string and its default to getValueForKey, then takes the stringValue, intValue or boolean of the
 * result. The !! on every getter throws NullPointerException if that typed accessor returns null.
 * The keys cover the list screen, the favourite list screen, the detail screen and the dialogs for
 * failed favourite additions and removals.
 */
package com.seldedex.ma2.content.config

import com.seldedex.ma2.config.NautilusConfig

/**
 * コンテンツモジュールのconfig. Each value is read from NautilusConfig on every access; the defaults
 * here are those of moduleapps-contents.json.
 * @param config [NautilusConfig]
 */
class NautilusContentConfig internal constructor(private val config: NautilusConfig) {
    /**
     * config key.
     */
    private enum class Key(val configValueName: String) {
        /**
         * Every key name is ma_contents_ followed by the screen and the setting; this one feeds
         * listScreenTitle.
         */
        LIST_SCREEN_TITLE("ma_contents_list_screen_title"),
        /**
         * Read with intValue by listNumberOfCouponsPerLoad, with 20 passed as the default.
         */
        LIST_NUMBER_OF_COUPONS_PER_LOAD("ma_contents_list_number_of_coupons_per_load"),
        /**
         * String for the main list's loading indicator.
         */
        LIST_LOADING_TEXT("ma_contents_list_loading_text"),
        /**
         * The main list's load error has separate title and message keys; this is the title.
         */
        LIST_LOAD_ERROR_TITLE("ma_contents_list_load_error_title"),
        /**
         * Message of that load error; its default is the same text as the favourite list's.
         */
        LIST_LOAD_ERROR_MESSAGE("ma_contents_list_load_error_message"),
        /**
         * Label of the main list's reload button.
         */
        LIST_RELOAD_BUTTON_TEXT("ma_contents_list_reload_button_text"),
        /**
         * Title of the main list's empty state.
         */
        LIST_EMPTY_STATE_TITLE("ma_contents_list_empty_state_title"),
        /**
         * Message of the main list's empty state.
         */
        LIST_EMPTY_STATE_MESSAGE("ma_contents_list_empty_state_message"),
        /**
         * Boolean read by listEmptyStateShowReloadButton, with true passed as the default.
         */
        LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON("ma_contents_list_empty_state_show_reload_button"),
        /**
         * Boolean that toggles the all-categories tab, with true as the default.
         */
        LIST_SHOW_OVERALL_CONTENT_CATEGORY_TAB("ma_contents_list_show_overall_content_category_tab"),
        /**
         * Name of the all-categories tab that the key above toggles.
         */
        LIST_OVERALL_CONTENT_CATEGORY_NAME("ma_contents_list_overall_content_category_name"),
        /**
         * Boolean for the toolbar's favourite list button, with true as the default.
         */
        LIST_SHOW_FAVORITE_LIST_BUTTON("ma_contents_list_show_favorite_list_button"),
        /**
         * String naming the sort key. Its documented values (publish_start_datetime and so on) are
         * not the JSON names of SortKeyName.
         */
        LIST_CONTENT_SORT_KEY_NAME("ma_contents_list_content_sort_key_name"),
        /**
         * String order, ascending or descending, which is not the asc or desc JSON names of
         * SortType.
         */
        LIST_CONTENT_SORT_KEY_ORDER("ma_contents_list_content_sort_key_order"),
        /**
         * Date pattern for list cells. In the usual pattern letters, a single M and d print month
         * and day without zero padding.
         */
        LIST_CELL_PUBLISH_DATETIME_FORMAT("ma_contents_list_cell_publish_datetime_format"),
        /**
         * The favourite list keys from here to its empty-state reload flag mirror the main list's,
         * without the page size, tab, button, sort and format keys.
         */
        FAVORITE_LIST_SCREEN_TITLE("ma_contents_favorite_list_screen_title"),
        /**
         * Loading text of the favourite list.
         */
        FAVORITE_LIST_LOADING_TEXT("ma_contents_favorite_list_loading_text"),
        /**
         * Title of the favourite list's load error.
         */
        FAVORITE_LIST_LOAD_ERROR_TITLE("ma_contents_favorite_list_load_error_title"),
        /**
         * Message of the favourite list's load error.
         */
        FAVORITE_LIST_LOAD_ERROR_MESSAGE("ma_contents_favorite_list_load_error_message"),
        /**
         * Label of the favourite list's reload button.
         */
        FAVORITE_LIST_RELOAD_BUTTON_TEXT("ma_contents_favorite_list_reload_button_text"),
        /**
         * Title of the favourite list's empty state.
         */
        FAVORITE_LIST_EMPTY_STATE_TITLE("ma_contents_favorite_list_empty_state_title"),
        /**
         * Message of the favourite list's empty state.
         */
        FAVORITE_LIST_EMPTY_STATE_MESSAGE("ma_contents_favorite_list_empty_state_message"),
        /**
         * Boolean for the favourite list's empty-state reload button, with true as the default.
         */
        FAVORITE_LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON("ma_contents_favorite_list_empty_state_show_reload_button"),
        /**
         * Title of the detail screen.
         */
        DETAIL_SCREEN_TITLE("ma_contents_detail_screen_title"),
        /**
         * The detail date pattern adds H:mm to the list's date format, giving a 24-hour time with
         * an unpadded hour.
         */
        DETAIL_PUBLISH_DATETIME_FORMAT("ma_contents_detail_publish_datetime_format"),
        /**
         * Title shared by both detail error messages below.
         */
        DETAIL_ERROR_DIALOG_TITLE("ma_contents_detail_error_dialog_title"),
        /**
         * Detail error message for a content that is not found.
         */
        DETAIL_ERROR_DIALOG_NO_CONTENT_MESSAGE("ma_contents_detail_error_dialog_no_content_message"),
        /**
         * Detail error message for a failed load.
         */
        DETAIL_ERROR_DIALOG_LOAD_ERROR_MESSAGE("ma_contents_detail_error_dialog_load_error_message"),
        /**
         * Close button label of the detail error dialog.
         */
        DETAIL_ERROR_DIALOG_CLOSE_BUTTON_TEXT("ma_contents_detail_error_dialog_close_button_text"),
        /**
         * Title of the failed-addition dialog; its default is エラー, like the other dialog titles.
         */
        ADD_FAVORITE_FAIL_ERROR_DIALOG_TITLE("ma_contents_add_favorite_fail_error_dialog_title"),
        /**
         * Message of the failed-addition dialog.
         */
        ADD_FAVORITE_FAIL_ERROR_DIALOG_MESSAGE("ma_contents_add_favorite_fail_error_dialog_message"),
        /**
         * Title of the failed-removal dialog.
         */
        REMOVE_FAVORITE_FAIL_ERROR_DIALOG_TITLE("ma_contents_remove_favorite_fail_error_dialog_title"),
        /**
         * Message of the failed-removal dialog.
         */
        REMOVE_FAVORITE_FAIL_ERROR_DIALOG_MESSAGE("ma_contents_remove_favorite_fail_error_dialog_message")
    }

    /** 一覧画面のタイトル */
    val listScreenTitle: String
        get() = config.getValueForKey(Key.LIST_SCREEN_TITLE.configValueName, "お知らせ").stringValue!!

    /** 一覧で一度に読み込むコンテンツの件数 (the page size; the name follows the coupon module's) */
    val listNumberOfCouponsPerLoad: Int
        get() = config.getValueForKey(Key.LIST_NUMBER_OF_COUPONS_PER_LOAD.configValueName, 20).intValue!!

    /** 一覧の読み込み中テキスト */
    val listLoadingText: String
        get() = config.getValueForKey(Key.LIST_LOADING_TEXT.configValueName, "読み込み中...").stringValue!!

    /** 一覧の読み込みエラーのタイトル */
    val listLoadErrorTitle: String
        get() = config.getValueForKey(Key.LIST_LOAD_ERROR_TITLE.configValueName, "読み込みに失敗しました").stringValue!!

    /** 一覧の読み込みエラーのメッセージ */
    val listLoadErrorMessage: String
        get() = config.getValueForKey(Key.LIST_LOAD_ERROR_MESSAGE.configValueName, "通信環境の良いところで再度お試しください").stringValue!!

    /** 一覧の再読み込みボタンのテキスト */
    val listReloadButtonText: String
        get() = config.getValueForKey(Key.LIST_RELOAD_BUTTON_TEXT.configValueName, "再読み込み").stringValue!!

    /** 一覧が空の時のタイトル */
    val listEmptyStateTitle: String
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_TITLE.configValueName, "お知らせがありません").stringValue!!

    /** 一覧が空の時のメッセージ */
    val listEmptyStateMessage: String
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_MESSAGE.configValueName, "現在お知らせはありません").stringValue!!

    /** 一覧が空の時に再読み込みボタンを表示するか */
    val listEmptyStateShowReloadButton: Boolean
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON.configValueName, true).boolean!!

    /** 全カテゴリのタブを表示するか */
    val listShowOverallContentCategoryTab: Boolean
        get() = config.getValueForKey(Key.LIST_SHOW_OVERALL_CONTENT_CATEGORY_TAB.configValueName, true).boolean!!

    /** 全カテゴリのタブ名 */
    val listOverallContentCategoryName: String
        get() = config.getValueForKey(Key.LIST_OVERALL_CONTENT_CATEGORY_NAME.configValueName, "すべて").stringValue!!

    /** ツールバーにお気に入り一覧ボタンを表示するか */
    val listShowFavoriteListButton: Boolean
        get() = config.getValueForKey(Key.LIST_SHOW_FAVORITE_LIST_BUTTON.configValueName, true).boolean!!

    /** 一覧の並び替えキー (publish_start_datetime / publish_end_datetime / sort_no) */
    val listContentSortKeyName: String
        get() = config.getValueForKey(Key.LIST_CONTENT_SORT_KEY_NAME.configValueName, "publish_start_datetime").stringValue!!

    /** 一覧の並び順 (ascending / descending) */
    val listContentSortKeyOrder: String
        get() = config.getValueForKey(Key.LIST_CONTENT_SORT_KEY_ORDER.configValueName, "descending").stringValue!!

    /** 一覧セルの公開開始日時の書式 */
    val listCellPublishDatetimeFormat: String
        get() = config.getValueForKey(Key.LIST_CELL_PUBLISH_DATETIME_FORMAT.configValueName, "yyyy年M月d日").stringValue!!

    /** お気に入り一覧画面のタイトル */
    val favoriteListScreenTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_SCREEN_TITLE.configValueName, "お気に入り").stringValue!!

    /** お気に入り一覧の読み込み中テキスト */
    val favoriteListLoadingText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOADING_TEXT.configValueName, "読み込み中...").stringValue!!

    /** お気に入り一覧の読み込みエラーのタイトル */
    val favoriteListLoadErrorTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOAD_ERROR_TITLE.configValueName, "読み込みに失敗しました").stringValue!!

    /** お気に入り一覧の読み込みエラーのメッセージ */
    val favoriteListLoadErrorMessage: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_LOAD_ERROR_MESSAGE.configValueName, "通信環境の良いところで再度お試しください").stringValue!!

    /** お気に入り一覧の再読み込みボタンのテキスト */
    val favoriteListReloadButtonText: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_RELOAD_BUTTON_TEXT.configValueName, "再読み込み").stringValue!!

    /** お気に入り一覧が空の時のタイトル */
    val favoriteListEmptyStateTitle: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_EMPTY_STATE_TITLE.configValueName, "お気に入りがありません").stringValue!!

    /** お気に入り一覧が空の時のメッセージ */
    val favoriteListEmptyStateMessage: String
        get() = config.getValueForKey(Key.FAVORITE_LIST_EMPTY_STATE_MESSAGE.configValueName, "お知らせのお気に入りボタンで登録できます").stringValue!!

    /** お気に入り一覧が空の時に再読み込みボタンを表示するか */
    val favoriteListEmptyStateShowReloadButton: Boolean
        get() = config.getValueForKey(Key.FAVORITE_LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON.configValueName, true).boolean!!

    /** 詳細画面のタイトル */
    val detailScreenTitle: String
        get() = config.getValueForKey(Key.DETAIL_SCREEN_TITLE.configValueName, "お知らせ詳細").stringValue!!

    /** 詳細の公開開始日時の書式 */
    val detailPublishDatetimeFormat: String
        get() = config.getValueForKey(Key.DETAIL_PUBLISH_DATETIME_FORMAT.configValueName, "yyyy年M月d日 H:mm").stringValue!!

    /** 詳細のエラーダイアログのタイトル */
    val detailErrorDialogTitle: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_TITLE.configValueName, "エラー").stringValue!!

    /** コンテンツが無い時のエラーメッセージ */
    val detailErrorDialogNoContentMessage: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_NO_CONTENT_MESSAGE.configValueName, "お知らせが見つかりませんでした").stringValue!!

    /** 読み込み失敗時のエラーメッセージ */
    val detailErrorDialogLoadErrorMessage: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_LOAD_ERROR_MESSAGE.configValueName, "お知らせの読み込みに失敗しました").stringValue!!

    /** エラーダイアログの閉じるボタンのテキスト */
    val detailErrorDialogCloseButtonText: String
        get() = config.getValueForKey(Key.DETAIL_ERROR_DIALOG_CLOSE_BUTTON_TEXT.configValueName, "閉じる").stringValue!!

    /** お気に入り登録失敗ダイアログのタイトル */
    val addFavoriteFailErrorDialogTitle: String
        get() = config.getValueForKey(Key.ADD_FAVORITE_FAIL_ERROR_DIALOG_TITLE.configValueName, "エラー").stringValue!!

    /** お気に入り登録失敗ダイアログのメッセージ */
    val addFavoriteFailErrorDialogMessage: String
        get() = config.getValueForKey(Key.ADD_FAVORITE_FAIL_ERROR_DIALOG_MESSAGE.configValueName, "お気に入りに登録できませんでした").stringValue!!

    /** お気に入り解除失敗ダイアログのタイトル */
    val removeFavoriteFailErrorDialogTitle: String
        get() = config.getValueForKey(Key.REMOVE_FAVORITE_FAIL_ERROR_DIALOG_TITLE.configValueName, "エラー").stringValue!!

    /** お気に入り解除失敗ダイアログのメッセージ */
    val removeFavoriteFailErrorDialogMessage: String
        get() = config.getValueForKey(Key.REMOVE_FAVORITE_FAIL_ERROR_DIALOG_MESSAGE.configValueName, "お気に入りを解除できませんでした").stringValue!!
}
