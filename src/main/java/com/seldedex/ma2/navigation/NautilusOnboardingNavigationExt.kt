/*
 * Maps the app's running state to the next onboarding screen. It returns an Intent only for the
 * two states that lead onward, and null for every other state.
 */
package com.seldedex.ma2.navigation

import android.content.Intent

import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation
import com.seldedex.ma2.apputil.AppRunningState

/**
 * This is a when expression with no else branch, so any state added to AppRunningState stops
 * compilation here until it is mapped.
 */
internal fun NautilusOnboardingNavigation.navigate(state: AppRunningState): Intent? = when (state) {
  // A first launch goes to member registration, and leaving registration (next branch) goes to
  // first-boot login.
  AppRunningState.INITIAL_LAUNCH -> navigateRegistration()
  AppRunningState.INTRODUCTION_SHOWING -> null
  AppRunningState.TERMS_OF_USE_SHOWING -> null
  AppRunningState.MEMBER_REGISTRATION_SHOWING -> navigateFirstBootLogin()
  AppRunningState.FIRST_BOOT_LOGIN_SHOWING -> null
  AppRunningState.VERSION_UP -> null
  AppRunningState.NORMAL_LAUNCH -> null
  AppRunningState.CUSTOM_INITIAL_ENTRY_1 -> null
  AppRunningState.CUSTOM_INITIAL_ENTRY_2 -> null
  AppRunningState.CUSTOM_VERSION_UP_ENTRY_1 -> null
  AppRunningState.CUSTOM_VERSION_UP_ENTRY_2 -> null
}
