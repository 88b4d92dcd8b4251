/*
 * Lists the onboarding progress states, each paired with a string label. It converts a stored
 * label back to its state and falls back to a default when the label is unknown.
 */
package com.seldedex.ma2.apputil

/**
 * アプリの導入から推奨利用状態に遷移するまでの進捗を表すenum。
 *
 * @property progressValue この遷移進捗値を表すラベル。
 */
enum class AppRunningState(val progressValue: String) {

    INITIAL_LAUNCH("initialLaunch"),

    INTRODUCTION_SHOWING("introductionShowing"),

    TERMS_OF_USE_SHOWING("termsOfUseShowing"),

    MEMBER_REGISTRATION_SHOWING("memberRegistrationShowing"),

    FIRST_BOOT_LOGIN_SHOWING("firstBootLoginShowing"),

    VERSION_UP("versionUp"),

    NORMAL_LAUNCH("normalLaunch"),

    CUSTOM_INITIAL_ENTRY_1("customInitialEntry1"),

    CUSTOM_INITIAL_ENTRY_2("customInitialEntry2"),

    CUSTOM_VERSION_UP_ENTRY_1("customVersionUpEntry1"),

    CUSTOM_VERSION_UP_ENTRY_2("customVersionUpEntry2");

    companion object {

        /**
         * 進捗を表す文字列を [AppRunningState] enumに変換します。
         *
         * @param value     進捗を表す文字列。
         * @param fallbackDefault 該当する値がない場合のデフォルト値。
         */
        @JvmOverloads
        fun fromProgressValue(value: String?, fallbackDefault: AppRunningState = INITIAL_LAUNCH): AppRunningState {

            // A linear, case-sensitive search; labels are unique, so at most one entry matches.
            // For example, "versionUp" gives VERSION_UP, while null or "VersionUp" gives the
            // fallback, which is INITIAL_LAUNCH unless another is passed.
            return values().firstOrNull { it.progressValue == value } ?: fallbackDefault
        }
    }
}
