/*
 * Exposes the notification history list's screen texts, page size, date format and empty-state
 * reload flag. Each value is read from the wrapped NautilusConfig under its Key entry's
 * config-value name, with a built-in default passed to the lookup. The getters are computed
 * properties, so every access queries the config again and nothing is cached here. Each getter
 * applies !! to the typed accessor (stringValue, intValue, boolean), so a null from that accessor
 * throws NullPointerException at the call site.
 */
package com.seldedex.ma2.notification_ui.config

import com.seldedex.ma2.config.NautilusConfig

/**
 * Config for NotificationUI Component
 *
 * @constructor
 * @param config NautilusConfig
 */
class NautilusNotificationUiConfig(
    private val config: NautilusConfig
) {
    /**
     * Keys for Config
     *
     * @property configValueName config value name
     */
    private enum class Key(val configValueName: String) {
        /**
         * These strings are the only link to stored values, so renaming one changes which stored
         * value the matching property reads.
         */
        HISTORY_LIST_SCREEN_TITLE("ma_notification_history_list_screen_title"),
        /**
         * Read as an Int with default 30; the paging source uses it both as page size and as the
         * offset step between pages, and captures it once when constructed.
         */
        HISTORY_LIST_NUMBER_OF_MESSAGES_PER_LOAD("ma_notification_history_list_number_of_messages_per_load"),
        /**
         * The paging source applies this pattern to each message's send date through
         * DatetimeProvider.changeFormat, capturing it once per paging source instance.
         */
        HISTORY_LIST_CELL_SEND_DATETIME_FORMAT("ma_notification_history_list_cell_send_datetime_format"),
        HISTORY_LIST_LOADING_TEXT("ma_notification_history_list_loading_text"),
        HISTORY_LIST_EMPTY_STATE_TITLE("ma_notification_history_list_empty_state_title"),
        HISTORY_LIST_EMPTY_STATE_MESSAGE("ma_notification_history_list_empty_state_message"),
        /**
         * Read through the boolean accessor rather than stringValue or intValue, with default
         * true.
         */
        HISTORY_LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON("ma_notification_history_list_empty_state_show_reload_button"),
        HISTORY_LIST_LOAD_ERROR_TITLE("ma_notification_history_list_load_error_title"),
        HISTORY_LIST_LOAD_ERROR_MESSAGE("ma_notification_history_list_load_error_message"),
        HISTORY_LIST_RELOAD_BUTTON_TEXT("ma_notification_history_list_reload_button_text")
    }

    /**
     * 履歴一覧画面共通トップバータイトル
     */
    internal val historyListScreenTitle: String get() = config
        .getValueForKey(Key.HISTORY_LIST_SCREEN_TITLE.configValueName, "プッシュ通知履歴").stringValue!!

    /**
     * 履歴一覧画面のページ後続取得時の取得件数
     */
    internal val historyListNumberOfMessagesPerLoad: Int get() = config
        .getValueForKey(Key.HISTORY_LIST_NUMBER_OF_MESSAGES_PER_LOAD.configValueName, 30).intValue!!

    /**
     * 履歴一覧画面共通セル配信日時フォーマット
     */
    internal val historyListCellSendDatetimeFormat: String get() = config
        .getValueForKey(Key.HISTORY_LIST_CELL_SEND_DATETIME_FORMAT.configValueName, "yyyy年M月d日(E)").stringValue!!

    /**
     * 履歴一覧画面共通読み込み中テキスト
     */
    internal val historyListLoadingText: String get() = config
        .getValueForKey(Key.HISTORY_LIST_LOADING_TEXT.configValueName, "読み込み中...").stringValue!!

    /**
     * 履歴一覧画面共通Empty状態タイトル
     */
    internal val historyListEmptyStateTitle: String get() = config
        .getValueForKey(Key.HISTORY_LIST_EMPTY_STATE_TITLE.configValueName, "コンテンツがありませんでした").stringValue!!

    /**
     * 履歴一覧画面共通Empty状態メッセージ
     */
    internal val historyListEmptyStateMessage: String get() = config
        .getValueForKey(Key.HISTORY_LIST_EMPTY_STATE_MESSAGE.configValueName, "").stringValue!!

    /**
     * 履歴一覧画面共通Empty状態「再読み込み」ボタン
     */
    internal val historyListEmptyStateShowReloadButton: Boolean get() = config
        .getValueForKey(Key.HISTORY_LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON.configValueName, true).boolean!!

    /**
     * 履歴一覧画面共通読み込みエラータイトル
     */
    internal val historyListLoadErrorTitle: String get() = config
        .getValueForKey(Key.HISTORY_LIST_LOAD_ERROR_TITLE.configValueName, "通信エラー").stringValue!!

    /**
     * 履歴一覧画面共通読み込みエラーメッセージ
     */
    internal val historyListLoadErrorMessage: String get() = config
        .getValueForKey(Key.HISTORY_LIST_LOAD_ERROR_MESSAGE.configValueName, "読み込み中にエラーが発生しました").stringValue!!

    /**
     * 履歴一覧画面共通再読み込みボタンテキスト
     */
    internal val historyListReloadButtonText: String get() = config
        .getValueForKey(Key.HISTORY_LIST_RELOAD_BUTTON_TEXT.configValueName, "再読み込み").stringValue!!
}
