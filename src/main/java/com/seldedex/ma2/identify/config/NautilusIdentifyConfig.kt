/*
 * Exposes the Identify module's settings as read-only properties backed by a NautilusConfig. Each
 * getter queries the config again on every access, so no value is cached. Each getter passes the
 * key name from the private Key enum together with a built-in value of the expected type. The
 * typed accessor's result is forced non-null with !!, so if that accessor yields null the getter
 * throws a NullPointerException instead of returning.
 */
package com.seldedex.ma2.identify.config

import com.seldedex.ma2.config.NautilusConfig

/**
 * config values for Identify Module
 */
internal class NautilusIdentifyConfig(private val config: NautilusConfig) {

    /**
     * the interval to rerty acquireing Personal ID
     */
    internal val pIdRetryTimeInterval: Int
        get() = config.getValueForKey(Key.PID_RETRY_TIME_INTERVAL.configValueName, 60).intValue!!

    /**
     * currentDate time format for UserInfoView
     */
    internal val userInfoViewCurrentTimeFormat: String
        get() = config.getValueForKey(Key.USER_INFO_VIEW_CURRENT_TIME_FORMAT.configValueName, "yyyy/MM/dd HH:mm:ss").stringValue!!

    /**
     * whether BrightnessAdjust is enabled in UserInfoView
     */
    internal val enableUserInfoViewBrightnessAdjust: Boolean
        get() = config.getValueForKey(Key.USER_INFO_VIEW_ENABLE_BRIGHTNESS_ADJUST.configValueName, true).boolean!!

    /**
     * BrightnessAdjust Text in UserInfoView
     */
    internal val userInfoViewBrightnessAdjustText: String
        get() = config.getValueForKey(Key.USER_INFO_VIEW_BRIGHTNESS_ADJUST_TEXT.configValueName,"バーコードをタップすると画面が明るくなります").stringValue!!

    /**
     * HeaderText in UserInfoView
     */
    internal val userInfoViewHeaderText: String
        get() = config.getValueForKey(Key.USER_INFO_VIEW_HEADER_TEXT.configValueName, "会員バーコード").stringValue!!

    /**
     * Each constant holds the exact key string that is looked up in the config. Renaming a
     * configValueName changes which entry is read, so settings stored under the old name would
     * stop applying.
     */
    private enum class Key(val configValueName: String) {
        PID_RETRY_TIME_INTERVAL("ma_identify_pid_retry_time_interval"),
        USER_INFO_VIEW_CURRENT_TIME_FORMAT("ma_identify_user_info_view_current_time_date_format"),
        USER_INFO_VIEW_ENABLE_BRIGHTNESS_ADJUST("ma_identify_user_info_view_enable_brightness_adjust"),
        USER_INFO_VIEW_BRIGHTNESS_ADJUST_TEXT("ma_identify_user_info_view_brightness_adjust_text"),
        USER_INFO_VIEW_HEADER_TEXT("ma_identify_user_info_view_header_text"),
    }
}
