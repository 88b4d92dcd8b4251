/*
 * Keeps a registry of onboarding screens, each a fixed path mapped to a factory that builds an
 * Intent from an Activity and parsed parameters. It also forwards onboarding events to a listener.
 * Callers register factories and an activity first. Each navigate call then finds the first
 * registered pattern matching its path, parses it and invokes the factory with the weakly held
 * activity. The activity and listener are both weak references, so navigate calls return null, and
 * event calls do nothing, once they have been collected.
 */
package com.seldedex.ma2.appnavigation

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * アプリの導入関連画面遷移の情報を一元管理するためのクラスです。
 */
object NautilusOnboardingNavigation {
    /**
     * Callbacks implemented by the registered activity; the forwarding methods below reach it only
     * through the weak reference.
     */
    interface NautilusOnboardingNavigationListener {
        fun resumeOnboarding()
        fun completeOnboarding()
        fun abortOnboaring()
        fun showAppUpdateDialog(type: NautilusAppUpdateType)
        fun showUpdateCheckFailedDialog(message: String?)
    }

    /**
     * Separator for registered patterns; none of the fixed paths below contains it, so each
     * becomes a one-component pattern.
     */
    private const val DEFAULT_PATH_SEPARATOR = ":"
    private const val NAVIGATION_PATH_INTRODUCTION = "introduction"
    private const val NAVIGATION_PATH_TERMS_OF_USE = "termsOfUse"
    private const val NAVIGATION_PATH_REGISTRATION = "registration"
    private const val NAVIGATION_PATH_FIRST_BOOT_LOGIN = "firstBootLogin"
    private var activity: WeakReference<AppCompatActivity>? = null
    private var listener: WeakReference<NautilusOnboardingNavigationListener>? = null

    /**
     * Insertion-ordered map keyed by pattern text. Registering the same path again replaces its
     * handler but keeps its original position.
     */
    private val paths: MutableMap<NautilusNavigationPath, (Activity, Map<String, String>) -> Intent> = mutableMapOf()

    private fun register(path: String, handler: (Activity, Map<String, String>) -> Intent) {

        paths[NautilusNavigationPath(
            path = path,
            pathSeparator = DEFAULT_PATH_SEPARATOR
        )] = handler
    }

    /**
     * イントロダクション画面への遷移先を登録します。
     */
    fun registerIntroduction(handler: (Activity, Map<String, String>) -> Intent) = register(NAVIGATION_PATH_INTRODUCTION, handler)

    /**
     * 利用規約画面への遷移先を登録します。
     */
    fun registerTermsOfUse(handler: (Activity, Map<String, String>) -> Intent) = register(NAVIGATION_PATH_TERMS_OF_USE, handler)

    /**
     * 会員登録画面への遷移先を登録します。
     */
    fun registerRegistration(handler: (Activity, Map<String, String>) -> Intent) = register(NAVIGATION_PATH_REGISTRATION, handler)
    /**
     * 初回起動時ログイン画面への遷移先を登録します。
     */
    fun registerFirstBootLogin(handler: (Activity, Map<String, String>) -> Intent) = register(NAVIGATION_PATH_FIRST_BOOT_LOGIN, handler)

    /**
     * 指定された画面遷移のパスに対応するインテントを作成します。
     *
     * @param path   画面遷移のパス。
     * @return インテント。作成に失敗した場合はnull。
     */
    private fun navigate(path: String): Intent? {

        // Keys are tried in registration order, and the first match wins. For a path without
        // parameter components, params is an empty map.
        val key = paths.keys.firstOrNull { it.match(path) } ?: return null
        val params = key.parse(path) ?: return null

        // Null when no activity has been registered or the registered one has been collected.
        val activity = this.activity?.get() ?: return null
        return paths[key]?.invoke(activity, params)
    }

    /**
     * イントロダクション画面への遷移を行います。
     */
    fun navigateIntroduction(): Intent? = navigate(NAVIGATION_PATH_INTRODUCTION)
    /**
     * 利用規約画面への遷移を行います。
     */
    fun navigateTermsOfUse(): Intent? = navigate(NAVIGATION_PATH_TERMS_OF_USE)
    /**
     * 会員登録画面への遷移を行います。
     */
    fun navigateRegistration(): Intent? = navigate(NAVIGATION_PATH_REGISTRATION)
    /**
     * 初回起動時ログイン画面への遷移を行います。
     */
    fun navigateFirstBootLogin(): Intent? = navigate(NAVIGATION_PATH_FIRST_BOOT_LOGIN)

    /**
     * 画面遷移に活用する `Activity` を登録します。
     */
    fun registerActivity(activity: AppCompatActivity) {

        // Held weakly so this singleton does not keep a finished activity alive; each later call
        // replaces it.
        this.activity = WeakReference(activity)
        // The listener is replaced only when the new activity implements the interface; otherwise
        // the previous listener, held weakly as the activity is, stays in place.
        if (activity is NautilusOnboardingNavigationListener) {
            this.listener = WeakReference(activity)
        }
    }

    fun showAppUpdateDialog(type: NautilusAppUpdateType) {
        // These calls do nothing while no listener has been registered, or after it is gone.
        listener?.get()?.showAppUpdateDialog(type)
    }

    /**
     * Starting is forwarded to resumeOnboarding, so the listener handles a fresh start and a
     * resume through the same callback.
     */
    fun startOnboarding() {
        listener?.get()?.resumeOnboarding()
    }

    fun abortOnboaring() {
        listener?.get()?.abortOnboaring()
    }

    fun showUpdateCheckFailedDialog(message: String?) {
        listener?.get()?.showUpdateCheckFailedDialog(message)
    }
}
