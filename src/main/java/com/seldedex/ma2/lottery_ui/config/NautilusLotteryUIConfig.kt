/*
 * Maps each lottery screen setting to a config value name through the Key enum and exposes it as a
 * getter that queries NautilusConfig with a built-in default each time it is read, so nothing is
 * cached here. The String settings go through the string helper, while the Boolean and Int
 * settings call getValueForKey directly and unwrap boolean or intValue. Every getter ends in !!,
 * so a returned value whose typed accessor is null throws NullPointerException instead of falling
 * back to the default. The list cell adapter reads the period formats, the infix and the completed
 * text each time it binds a row.
 */
package com.seldedex.ma2.lottery_ui.config

import com.seldedex.ma2.config.NautilusConfig

/**
 * Config for LotteryUI Component: the texts, formats and scratch card settings of the lottery
 * screens, read from NautilusConfig on every access (defaults in moduleapps-lottery-ui.json).
 *
 * @constructor
 * @param config NautilusConfig
 */
class NautilusLotteryUIConfig(
    private val config: NautilusConfig
) {
    /**
     * Keys for Config
     *
     * @property configValueName config value name
     */
    private enum class Key(val configValueName: String) {
        /**
         * These are the list screen keys. Each configValueName is the exact name looked up in
         * NautilusConfig, so changing a string makes its getter read a different setting, while
         * renaming the entry only affects code in this class.
         */
        LIST_SCREEN_TITLE("ma_lottery_list_screen_title"),
        LIST_LOADING_TEXT("ma_lottery_list_loading_text"),
        LIST_EMPTY_STATE_TITLE("ma_lottery_list_empty_state_title"),
        LIST_EMPTY_STATE_MESSAGE("ma_lottery_list_empty_state_message"),
        /**
         * This is the only Boolean list key. Unlike the text getters, its getter asks
         * NautilusConfig for a Boolean, with true as the default.
         */
        LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON("ma_lottery_list_empty_state_show_reload_button"),
        LIST_LOAD_ERROR_TITLE("ma_lottery_list_load_error_title"),
        LIST_LOAD_ERROR_MESSAGE("ma_lottery_list_load_error_message"),
        LIST_RELOAD_BUTTON_TEXT("ma_lottery_list_reload_button_text"),
        /**
         * The start format, infix and end format are joined by the list adapter as start + infix +
         * end. With the defaults, both ends share one pattern and the infix is a wave dash with a
         * space on each side.
         */
        LIST_CELL_PUBLISH_START_DATETIME_FORMAT("ma_lottery_list_cell_publish_start_datetime_format"),
        LIST_CELL_PUBLISH_PERIOD_INFIX("ma_lottery_list_cell_publish_period_infix"),
        LIST_CELL_PUBLISH_END_DATETIME_FORMAT("ma_lottery_list_cell_publish_end_datetime_format"),
        LIST_CELL_COMPLETED_TEXT("ma_lottery_list_cell_completed_text"),
        /**
         * These are the detail screen keys. The publish-period trio mirrors the list cell one but
         * has its own names, so the two screens can format dates differently.
         */
        DETAIL_SCREEN_TITLE("ma_lottery_detail_screen_title"),
        DETAIL_LOADING_TEXT("ma_lottery_detail_loading_text"),
        DETAIL_LOAD_ERROR_TEXT("ma_lottery_detail_load_error_text"),
        DETAIL_PUBLISH_START_DATETIME_FORMAT("ma_lottery_detail_publish_start_datetime_format"),
        DETAIL_PUBLISH_PERIOD_INFIX("ma_lottery_detail_publish_period_infix"),
        DETAIL_PUBLISH_END_DATETIME_FORMAT("ma_lottery_detail_publish_end_datetime_format"),
        /**
         * The result texts come in pairs of message and button label: one pair for each winning
         * prize kind, coupon or point, and one pair for a losing draw.
         */
        DETAIL_WINNING_RESULT_COUPON_TEXT("ma_lottery_detail_winning_result_coupon_text"),
        DETAIL_WINNING_RESULT_CHECK_COUPON_BUTTON_TEXT("ma_lottery_detail_winning_result_check_coupon_button_text"),
        DETAIL_WINNING_RESULT_POINT_TEXT("ma_lottery_detail_winning_result_point_text"),
        DETAIL_WINNING_RESULT_CHECK_POINT_BUTTON_TEXT("ma_lottery_detail_winning_result_check_point_button_text"),
        DETAIL_LOSING_RESULT_TEXT("ma_lottery_detail_losing_result_text"),
        DETAIL_LOSING_RESULT_CLOSE_BUTTON_TEXT("ma_lottery_detail_losing_result_close_button_text"),
        /** In dp. */
        SCRATCH_CARD_SCRATCHING_AREA_RADIUS("ma_lottery_scratch_card_scratching_area_radius"),
        /** The scratched percentage (0-100) at which the lottery is applied. */
        SCRATCH_CARD_APPLY_THRESHOLD("ma_lottery_scratch_card_apply_threshold")
    }

    /**
     * Shared lookup for the String settings: defaultValue is handed to NautilusConfig together
     * with the key's name, and the stringValue of the result is unwrapped with !!. The Boolean and
     * Int settings skip this helper because they need boolean and intValue instead.
     */
    private fun string(key: Key, defaultValue: String): String =
        config.getValueForKey(key.configValueName, defaultValue).stringValue!!

    /** くじ一覧画面トップバータイトル */
    val listScreenTitle: String get() = string(Key.LIST_SCREEN_TITLE, "くじ")

    /** くじ一覧画面読み込み中テキスト */
    val listLoadingText: String get() = string(Key.LIST_LOADING_TEXT, "読み込み中...")

    /** くじ一覧画面Empty状態タイトル */
    val listEmptyStateTitle: String get() = string(Key.LIST_EMPTY_STATE_TITLE, "くじがありませんでした")

    /** くじ一覧画面Empty状態メッセージ */
    val listEmptyStateMessage: String get() = string(Key.LIST_EMPTY_STATE_MESSAGE, "")

    /** くじ一覧画面Empty状態「再読み込み」ボタン */
    val listEmptyStateShowReloadButton: Boolean
        get() = config.getValueForKey(Key.LIST_EMPTY_STATE_SHOW_RELOAD_BUTTON.configValueName, true).boolean!!

    /** くじ一覧画面読み込みエラータイトル */
    val listLoadErrorTitle: String get() = string(Key.LIST_LOAD_ERROR_TITLE, "通信エラー")

    /** くじ一覧画面読み込みエラーメッセージ */
    val listLoadErrorMessage: String get() = string(Key.LIST_LOAD_ERROR_MESSAGE, "読み込み中にエラーが発生しました")

    /** くじ一覧画面再読み込みボタンテキスト */
    val listReloadButtonText: String get() = string(Key.LIST_RELOAD_BUTTON_TEXT, "再読み込み")

    /** くじ一覧セル公開開始日時フォーマット */
    val listCellPublishStartDatetimeFormat: String get() = string(Key.LIST_CELL_PUBLISH_START_DATETIME_FORMAT, "yyyy/M/d H:mm")

    /** くじ一覧セル公開期間の区切り */
    val listCellPublishPeriodInfix: String get() = string(Key.LIST_CELL_PUBLISH_PERIOD_INFIX, " 〜 ")

    /** くじ一覧セル公開終了日時フォーマット */
    val listCellPublishEndDatetimeFormat: String get() = string(Key.LIST_CELL_PUBLISH_END_DATETIME_FORMAT, "yyyy/M/d H:mm")

    /** くじ一覧セル抽選済みテキスト */
    val listCellCompletedText: String get() = string(Key.LIST_CELL_COMPLETED_TEXT, "抽選済み")

    /** くじ詳細画面トップバータイトル */
    val detailScreenTitle: String get() = string(Key.DETAIL_SCREEN_TITLE, "スクラッチくじ")

    /** くじ詳細画面読み込み中テキスト */
    val detailLoadingText: String get() = string(Key.DETAIL_LOADING_TEXT, "読み込み中...")

    /** くじ詳細画面読み込みエラーテキスト */
    val detailLoadErrorText: String get() = string(Key.DETAIL_LOAD_ERROR_TEXT, "くじ情報を取得できませんでした")

    /** くじ詳細画面公開開始日時フォーマット */
    val detailPublishStartDatetimeFormat: String get() = string(Key.DETAIL_PUBLISH_START_DATETIME_FORMAT, "yyyy/M/d H:mm")

    /** くじ詳細画面公開期間の区切り */
    val detailPublishPeriodInfix: String get() = string(Key.DETAIL_PUBLISH_PERIOD_INFIX, " 〜 ")

    /** くじ詳細画面公開終了日時フォーマット */
    val detailPublishEndDatetimeFormat: String get() = string(Key.DETAIL_PUBLISH_END_DATETIME_FORMAT, "yyyy/M/d H:mm")

    /** 当選結果（クーポン）テキスト */
    val detailWinningResultCouponText: String get() = string(Key.DETAIL_WINNING_RESULT_COUPON_TEXT, "おめでとうございます！クーポンが当たりました")

    /** 当選結果（クーポン）確認ボタンテキスト */
    val detailWinningResultCheckCouponButtonText: String get() = string(Key.DETAIL_WINNING_RESULT_CHECK_COUPON_BUTTON_TEXT, "クーポンを確認する")

    /** 当選結果（ポイント）テキスト */
    val detailWinningResultPointText: String get() = string(Key.DETAIL_WINNING_RESULT_POINT_TEXT, "おめでとうございます！ポイントが当たりました")

    /** 当選結果（ポイント）確認ボタンテキスト */
    val detailWinningResultCheckPointButtonText: String get() = string(Key.DETAIL_WINNING_RESULT_CHECK_POINT_BUTTON_TEXT, "ポイントを確認する")

    /** 落選結果テキスト */
    val detailLosingResultText: String get() = string(Key.DETAIL_LOSING_RESULT_TEXT, "残念、はずれです")

    /** 落選結果閉じるボタンテキスト */
    val detailLosingResultCloseButtonText: String get() = string(Key.DETAIL_LOSING_RESULT_CLOSE_BUTTON_TEXT, "閉じる")

    /** スクラッチカード削り取り範囲の半径(dp) */
    val scratchCardScratchingAreaRadius: Int
        get() = config.getValueForKey(Key.SCRATCH_CARD_SCRATCHING_AREA_RADIUS.configValueName, 20).intValue!!

    /** スクラッチカードの抽選実行しきい値(%) */
    val scratchCardApplyThreshold: Int
        get() = config.getValueForKey(Key.SCRATCH_CARD_APPLY_THRESHOLD.configValueName, 50).intValue!!
}
