/*
 * Supplies the general button labels, the in-app browser's dialog texts and the redirect page's
 * address, each read from NautilusConfig under its own key with a built-in default. Every getter
 * goes through string, and none stores its result, so each read asks the config again and a later
 * change in the config shows up on the next read.
 */
package com.seldedex.ma2.view.config

import com.seldedex.ma2.config.NautilusConfig

/**
 * config values for the view helpers: the labels of the in-app browser's dialogs and the page
 * that opens a redirect key
 */
internal class NautilusViewConfig(private val config: NautilusConfig) {

    /**
     * The general labels are shared button texts; like every getter here, this is a fresh lookup
     * on each access, not a stored value.
     */
    internal val generalOk: String
        get() = string(Key.GENERAL_OK, "OK")

    internal val generalCancel: String
        get() = string(Key.GENERAL_CANCEL, "キャンセル")

    internal val generalClose: String
        get() = string(Key.GENERAL_CLOSE, "閉じる")

    internal val generalReload: String
        get() = string(Key.GENERAL_RELOAD, "再読み込み")

    /**
     * Title and message come in pairs, each with its own key, so a config can override one and
     * leave the other at its default.
     */
    internal val inAppBrowserConfirmDialogRepostTitle: String
        get() = string(Key.IN_APP_BROWSER_CONFIRM_DIALOG_REPOST_TITLE, "再送信の確認")

    internal val inAppBrowserConfirmDialogRepostMessage: String
        get() = string(Key.IN_APP_BROWSER_CONFIRM_DIALOG_REPOST_MESSAGE, "フォームの内容をもう一度送信しますか？")

    internal val inAppBrowserErrorDialogLoadTitle: String
        get() = string(Key.IN_APP_BROWSER_ERROR_DIALOG_LOAD_TITLE, "読み込みエラー")

    internal val inAppBrowserErrorDialogLoadMessage: String
        get() = string(Key.IN_APP_BROWSER_ERROR_DIALOG_LOAD_MESSAGE, "ページを読み込めませんでした。通信環境をご確認のうえ、再読み込みしてください。")

    internal val inAppBrowserErrorDialogInvalidSchemeTitle: String
        get() = string(Key.IN_APP_BROWSER_ERROR_DIALOG_INVALID_SCHEME_TITLE, "エラー")

    internal val inAppBrowserErrorDialogInvalidSchemeMessage: String
        get() = string(Key.IN_APP_BROWSER_ERROR_DIALOG_INVALID_SCHEME_MESSAGE, "このリンクは開けません。")

    internal val inAppBrowserErrorDialogSchemeOpenErrorTitle: String
        get() = string(Key.IN_APP_BROWSER_ERROR_DIALOG_SCHEME_OPEN_ERROR_TITLE, "エラー")

    internal val inAppBrowserErrorDialogSchemeOpenErrorMessage: String
        get() = string(Key.IN_APP_BROWSER_ERROR_DIALOG_SCHEME_OPEN_ERROR_MESSAGE, "このリンクを開けるアプリが見つかりません。")

    /**
     * The page that a redirect key is opened through; the key and the user's identity are added
     * to it as query parameters.
     */
    internal val inAppBrowserRedirectorUrl: String
        get() = string(Key.IN_APP_BROWSER_REDIRECTOR_URL, "https://web.example/redirect")

    /**
     * The default goes to the lookup for a missing key and is used again when the value found has
     * a null stringValue, so no getter ever returns null.
     */
    private fun string(key: Key, defaultValue: String): String =
        config.getValueForKey(key.configValueName, defaultValue).stringValue ?: defaultValue

    /**
     * Config key names read from NautilusConfig.
     */
    private enum class Key(val configValueName: String) {
        /**
         * Each constant ties one getter to its config name. A name that differs from the one the
         * config holds leaves its getter on the default, with no error.
         */
        GENERAL_OK("ma_view_general_ok"),
        GENERAL_CANCEL("ma_view_general_cancel"),
        GENERAL_CLOSE("ma_view_general_close"),
        GENERAL_RELOAD("ma_view_general_reload"),
        IN_APP_BROWSER_CONFIRM_DIALOG_REPOST_TITLE("ma_view_in_app_browser_confirm_dialog_repost_title"),
        IN_APP_BROWSER_CONFIRM_DIALOG_REPOST_MESSAGE("ma_view_in_app_browser_confirm_dialog_repost_message"),
        IN_APP_BROWSER_ERROR_DIALOG_LOAD_TITLE("ma_view_in_app_browser_error_dialog_load_title"),
        IN_APP_BROWSER_ERROR_DIALOG_LOAD_MESSAGE("ma_view_in_app_browser_error_dialog_load_message"),
        IN_APP_BROWSER_ERROR_DIALOG_INVALID_SCHEME_TITLE("ma_view_in_app_browser_error_dialog_invalid_scheme_title"),
        IN_APP_BROWSER_ERROR_DIALOG_INVALID_SCHEME_MESSAGE("ma_view_in_app_browser_error_dialog_invalid_scheme_message"),
        IN_APP_BROWSER_ERROR_DIALOG_SCHEME_OPEN_ERROR_TITLE("ma_view_in_app_browser_error_dialog_scheme_open_error_title"),
        IN_APP_BROWSER_ERROR_DIALOG_SCHEME_OPEN_ERROR_MESSAGE("ma_view_in_app_browser_error_dialog_scheme_open_error_message"),
        IN_APP_BROWSER_REDIRECTOR_URL("ma_view_in_app_browser_redirector_url"),
    }
}
