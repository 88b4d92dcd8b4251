package com.seldedex.ma2.navigation

import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation

/**
 * Registers the intent factories for the four onboarding screens with the shared navigation
 * object.
 */
fun MAApplication.addOnboardingNavigation() {
  NautilusOnboardingNavigation.apply {
    registerIntroduction(NautilusOnboardingNavigationAdapter.Introduction.createIntent)
    registerTermsOfUse(NautilusOnboardingNavigationAdapter.TermsOfUse.createIntent)
    registerRegistration(NautilusOnboardingNavigationAdapter.Registration.createIntent)
    registerFirstBootLogin(NautilusOnboardingNavigationAdapter.FirstBootLogin.createIntent)
  }
}
