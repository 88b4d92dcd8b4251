/*
 * Supplies Intent factories for the four onboarding screens to NautilusOnboardingNavigation. Each
 * adapter object holds a lambda from an Activity and an argument map to an Intent.
 * addOnboardingNavigation hands each lambda to its matching register call, and every lambda
 * ignores the map. Only Introduction does more than one call: it builds its page list from config
 * each time it runs.
 */
package com.seldedex.ma2.navigation

import android.app.Activity
import android.content.Intent

import com.seldedex.ma2.R
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.app.TermsOfUseActivity
import com.seldedex.ma2.app.UserAttributeActivity
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.introduction.NautilusIntroduction
import com.seldedex.ma2.introduction.entity.NautilusIntroductionList
import com.seldedex.ma2.introduction.entity.NautilusIntroductionListItem
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.login.LoginActivity

@Suppress("FunctionName")
sealed class NautilusOnboardingNavigationAdapter(
    val createIntent: (activity: Activity, args: Map<String, String>) -> Intent,
) {
    /**
     * Each string in "app_introduction_list" names a drawable. A name for which getResourceId
     * returns null falls back to android.R.drawable.screen_background_light, and a null array
     * gives an empty list. E.g. two names, one unknown, give two items, the second with the
     * fallback background.
     */
    object Introduction : NautilusOnboardingNavigationAdapter(
        { activity, _ ->
            val introductionList: List<NautilusIntroductionListItem> = NautilusConfig
                .getStringArrayValueForKey("app_introduction_list", emptyList<String>())
                .stringArrayValue?.map { drawableResourceName ->
                    val drawableResourceId = ImagingUtil.getResourceId(
                        R.drawable::class.java,
                        drawableResourceName
                    ) ?: android.R.drawable.screen_background_light
                    NautilusIntroductionListItem(backgroundImage = drawableResourceId)
                }.orEmpty()
            NautilusIntroduction.createIntroductionIntent(
                activity.applicationContext,
                NautilusIntroductionList(introductionList)
            )
        }
    )

    object TermsOfUse : NautilusOnboardingNavigationAdapter(
        { activity, _ -> TermsOfUseActivity.createOnboardingIntent(activity) }
    )

    object Registration : NautilusOnboardingNavigationAdapter(
        { activity, _ -> UserAttributeActivity.createOnBoardingIntent(activity) }
    )

    object FirstBootLogin : NautilusOnboardingNavigationAdapter(
        { activity, _ -> LoginActivity.createOnFirstBootIntent(activity) }
    )
}

/**
 * Registers the lambdas, not Intents, so config and resources are read each time an onboarding
 * Intent is built, not at registration.
 */
fun MAApplication.addOnboardingNavigation() {
  NautilusOnboardingNavigation.apply {
    registerIntroduction(NautilusOnboardingNavigationAdapter.Introduction.createIntent)
    registerTermsOfUse(NautilusOnboardingNavigationAdapter.TermsOfUse.createIntent)
    registerRegistration(NautilusOnboardingNavigationAdapter.Registration.createIntent)
    registerFirstBootLogin(NautilusOnboardingNavigationAdapter.FirstBootLogin.createIntent)
  }
}
