package com.seldedex.ma2.introduction.config

import com.seldedex.ma2.config.NautilusConfig

/**
 * config values for Introduction Module
 */
internal class NautilusIntroductionConfig(private val config: NautilusConfig) {

    /**
     * whether the page indicator is shown when there is only one page
     */
    internal val showPageIndicatorForSinglePage: Boolean
        get() = config.getValueForKey(Key.SHOW_PAGE_INDICATOR_FOR_SINGLE_PAGE.configValueName, false).boolean!!

    /**
     * colour ("#RRGGBB") of the dots of the other pages
     */
    internal val pageIndicatorColor: String
        get() = config.getValueForKey(Key.PAGE_INDICATOR_COLOR.configValueName, "#BDBDBD").stringValue!!

    /**
     * colour ("#RRGGBB") of the dot of the current page
     */
    internal val currentPageIndicatorColor: String
        get() = config.getValueForKey(Key.CURRENT_PAGE_INDICATOR_COLOR.configValueName, "#1E5AA8").stringValue!!

    /**
     * text colour ("#RRGGBB") of the action button
     */
    internal val actionButtonTextColor: String
        get() = config.getValueForKey(Key.ACTION_BUTTON_TEXT_COLOR.configValueName, "#FFFFFF").stringValue!!

    /**
     * background colour ("#RRGGBB") of the action button
     */
    internal val actionButtonBackgroundColor: String
        get() = config.getValueForKey(Key.ACTION_BUTTON_BACKGROUND_COLOR.configValueName, "#E8730C").stringValue!!

    /**
     * action button text on every page but the last
     */
    internal val defaultActionButtonText: String
        get() = config.getValueForKey(Key.DEFAULT_ACTION_BUTTON_TEXT.configValueName, "次へ").stringValue!!

    /**
     * action button text on the last page
     */
    internal val lastPageActionButtonText: String
        get() = config.getValueForKey(Key.LAST_PAGE_ACTION_BUTTON_TEXT.configValueName, "はじめる").stringValue!!

    /**
     * what the action button does on every page but the last
     */
    internal val defaultButtonAction: NautilusActionButtonType
        get() = NautilusActionButtonType.fromTypeValue(
            config.getValueForKey(Key.DEFAULT_BUTTON_ACTION.configValueName, NautilusActionButtonType.NEXT.typeValue).stringValue!!
        )

    /**
     * Config key names read from NautilusConfig. Each getter falls back to its own default when a
     * key is absent.
     */
    private enum class Key(val configValueName: String) {
        SHOW_PAGE_INDICATOR_FOR_SINGLE_PAGE("ma_introduction_show_page_indicator_for_single_page"),
        PAGE_INDICATOR_COLOR("ma_introduction_page_indicator_color"),
        CURRENT_PAGE_INDICATOR_COLOR("ma_introduction_current_page_indicator_color"),
        ACTION_BUTTON_TEXT_COLOR("ma_introduction_action_button_text_color"),
        ACTION_BUTTON_BACKGROUND_COLOR("ma_introduction_action_button_background_color"),
        DEFAULT_ACTION_BUTTON_TEXT("ma_introduction_default_action_button_text"),
        LAST_PAGE_ACTION_BUTTON_TEXT("ma_introduction_last_page_action_button_text"),
        DEFAULT_BUTTON_ACTION("ma_introduction_default_button_action"),
    }
}
