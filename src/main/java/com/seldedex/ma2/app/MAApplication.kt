/*
 * Boots the Nautilus SDK, registers navigation routes and wires the messaging, push-history,
 * lottery and versioning listeners, all from onCreate. Control then returns through callbacks:
 * onNautilusInitialized starts the first version check with this class as callback, and that
 * result either starts onboarding or shows a dialog through NautilusOnboardingNavigation. Later
 * process starts re-check the version through a separate callback that shows dialogs on whichever
 * activity is resumed. The shared state is the weakly held resumed activity, the flag that gates
 * re-checks, and the flag marking the first foreground event for analytics.
 */
package com.seldedex.ma2.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.fragment.fragment
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.seldedex.ma2.lottery.Lottery
import com.seldedex.ma2.lottery.LotteryPrize
import com.seldedex.ma2.lottery_ui.NautilusLotteryPrizeActionListener
import com.seldedex.ma2.lottery_ui.NautilusLotteryUI
import com.seldedex.ma2.navigation.CoreAppNavigation
import com.seldedex.ma2.notification_ui.NautilusNotificationUi
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListItemOnClickListener
import com.seldedex.ma2.notification_ui.view.RemoteMessageForView
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.appnavigation.NautilusAppUpdateType
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation
import com.seldedex.ma2.apputil.AppRunningState
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.appversioning.NautilusVersioning
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import com.seldedex.ma2.messaging.NautilusMessaging
import com.seldedex.ma2.messaging.NautilusMessagingEventListener
import com.seldedex.ma2.messaging.NautilusTransactionListener
import com.seldedex.ma2.navigation.addOnboardingNavigation
import com.seldedex.ma2.navigation.addRoutesFromNautilus
import com.seldedex.ma2.notification.NautilusMessagingWorkerManager
import com.seldedex.ma2.notification.NautilusNotificationHandler
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.NautilusErrorDialogFragment
import com.seldedex.ma2.view.buildNautilusErrorDialogFragment
import com.seldedex.ma2.view.browser.NautilusWebHelper
import com.seldedex.ma2.view.browser.URLBrowseType
import com.seldedex.ma2.view.top.TopFragment
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class MAApplication : Application(), ImageLoaderFactory,
    NautilusGlobalEventListener, NautilusMessagingEventListener, NautilusNotificationHandler.NotificationIntentProvider,
    NautilusVersioning.Callback {
    /**
     * Stays true until the first foreground event is sent, so only that event reports
     * isAfterAppStart as true.
     */
    private var isStartApp = true

    /**
     * Set true in onNautilusInitialized and back to false in onNautilusInitializeFailed;
     * isInitialized hands out this object itself, so holders see later changes.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Weak so a finished activity is not kept alive; null before the first resume and cleared when
     * the tracked activity pauses, stops or is destroyed, so every reader must cope with null.
     */
    private var currentActivity: WeakReference<Activity>? = null

    /**
     * Set by any of the four versioning outcomes on this class; until then ON_START skips the
     * re-check, so the first start does not run a second check alongside the initial one.
     */
    private var initialVersionCheckFinished: Boolean = false

    override fun onCreate() {
        super.onCreate()

        NautilusApp.logLevel = LogLevel.None
        Timber.dx("onCreate")
        // Notification channels exist only from API 26 (O), so the channel is created only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NautilusNotificationHandler.createNotificationChannel(applicationContext)
        }
        // Registered here so that a notification tap builds its launch intent through
        // provideIntent below.
        NautilusNotificationHandler.setNotificationIntentProvider(this)
        val appConfig = NautilusAppConfig.Builder(DatetimeUtilImplThreeTen)
            .setEnvironment(AppSettings.defaultDevelopmentEnvironment)
            .build()
        // This class is passed as the global event listener, so onNautilusInitialized or
        // onNautilusInitializeFailed is called back here.
        NautilusApp.initialize(this, appConfig, this)
        NautilusConfig.activate()
        // ナビゲーション処理の初期化
        NautilusNavigation.initialize(this)

        // The library's routes are registered first and the app's own "top" route after them.
        addRoutesFromNautilus() // 基本的なRouterの登録(クリエイティブ枠/モーダルなど)
        addRoutesFromApp() // アプリ固有のRouterの登録

        // Messageingイベントリスナー
        NautilusMessaging.setEventListener(this)
        NautilusMessaging.transactionListener = object : NautilusTransactionListener {
            override fun invokeInAppTransition(transitionParams: String) {
                NautilusNavigation.navigate(transitionParams)
            }

            override fun transactUrl(url: URL) {
                // With no resumed activity the URL is dropped without opening anything.
                val context = currentActivity?.get() ?: return
                val uri = Uri.parse(url.toString())
                NautilusWebHelper.launchUrl(context, uri, URLBrowseType.CHROME_CUSTOM_TABS)
            }

            override fun isAppHandlingTransactUrl(url: URL): Boolean {
                // Returns true for every URL, so transactUrl is relied on for all URLs the SDK
                // hands over.
                return true
            }
        }

        addOnboardingNavigation() // オンボーディング用Router登録

        // A tapped row of the push history opens the route of its command.
        NautilusNotificationUi.notificationListItemOnClickListener = object : NautilusNotificationListItemOnClickListener {
            // Returns the result of navigate, or false when the message carries no transition
            // parameter.
            override fun onClickNotification(remoteMessage: RemoteMessageForView): Boolean =
                remoteMessage.transitionParameter?.let { NautilusNavigation.navigate(it) } ?: false
        }
        // A won coupon is found among the coupons; points need no screen.
        NautilusLotteryUI.setActionListener(object : NautilusLotteryPrizeActionListener {
            override fun openLotteryPrize(lottery: Lottery, prize: LotteryPrize) {
                if (prize is LotteryPrize.LotteryPrizeCoupon) NautilusNavigation.navigate(CoreAppNavigation.COUPON_LIST.path)
            }
        })

        // Used only for re-checks on ON_START; unlike the callbacks on this class, it shows
        // dialogs on the current activity, and a result of no update does nothing.
        val versioningCheckCallback = object : NautilusVersioning.Callback {
            override fun onNoUpdateAvailable() {
            }

            override fun onAppUpdateRequired() {
                val activity = currentActivity?.get()
                Timber.dx("onAppUpdateRequired:$activity")
                // An activity implementing the onboarding listener shows the dialog itself;
                // otherwise a FragmentActivity gets the local dialog; with neither, for example
                // while no activity is resumed, nothing is shown.
                val navListener = currentActivity?.get() as? NautilusOnboardingNavigation.NautilusOnboardingNavigationListener
                if (navListener == null) {
                    val fragmentActivity = currentActivity?.get() as? FragmentActivity
                    if (fragmentActivity != null) {
                        showAppUpdateDialog(fragmentActivity, NautilusAppUpdateType.REQUIRED)
                    }
                } else {
                    navListener.showAppUpdateDialog(NautilusAppUpdateType.REQUIRED)
                }
            }

            override fun onAppUpdateAvailable() {
                val activity = currentActivity?.get()
                Timber.dx("onAppUpdateAvailable:$activity")
                val navListener = currentActivity?.get() as? NautilusOnboardingNavigation.NautilusOnboardingNavigationListener
                if (navListener == null) {
                    val fragmentActivity = currentActivity?.get() as? FragmentActivity
                    if (fragmentActivity != null) {
                        showAppUpdateDialog(fragmentActivity, NautilusAppUpdateType.AVAILABLE)
                    }
                } else {
                    navListener.showAppUpdateDialog(NautilusAppUpdateType.AVAILABLE)
                }
            }

            // The throwable's message may be null; both dialog paths accept null and fall back to
            // a message without details.
            override fun onFailureCheckAppVersion(throwable: Throwable) {
                val activity = currentActivity?.get()
                Timber.dx("onFailureCheckAppVersion:$activity")
                val navListener = currentActivity?.get() as? NautilusOnboardingNavigation.NautilusOnboardingNavigationListener
                if (navListener == null) {
                    val fragmentActivity = currentActivity?.get() as? FragmentActivity
                    if (fragmentActivity != null) {
                        showUpdateCheckFailedDialog(fragmentActivity, throwable.message)
                    }
                } else {
                    navListener.showUpdateCheckFailedDialog(throwable.message)
                }
            }
        }

        // ProcessLifecycleOwner reports ON_START when the first activity of the process starts and
        // ON_STOP when the last one stops, so these are whole-app foreground and background
        // events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                fun onStart() {
                    Timber.dx("onStart")
                    // The first ON_START normally comes before the initial check has answered, so
                    // the re-check waits for that flag.
                    if (initialVersionCheckFinished) {
                        NautilusVersioning.checkVersion(versioningCheckCallback)
                    }
                    // Sent on every process start, including the first, whether or not a version
                    // check runs.
                    sendMoveAppForegroundEvent()
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                fun onStop() {
                    NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.MoveAppBackground())
                }

                /**
                 * 不要なイベントだけど一応記載
                 */
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                }

                /**
                 * 不要なイベントだけど一応記載
                 */
                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                }
            }
        )

        // CurrentActivityの処理
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            // A new activity always replaces the tracked one, so the reference points at the most
            // recently resumed activity.
            override fun onActivityResumed(activity: Activity) {
                Timber.dx("onActivityResumed")
                // アプリ起動の最初だけ値がnull
                currentActivity?.get()?.let {
                    currentActivity?.clear()
                }
                currentActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                Timber.dx("onActivityPaused")
                // The equality check keeps a late callback from an older activity from clearing
                // the reference to a newer one; the same rule holds in onActivityStopped and
                // onActivityDestroyed.
                currentActivity?.get()?.let {
                    if (it == activity) {
                        currentActivity?.clear()
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                Timber.dx("onActivityStopped")
                currentActivity?.get()?.let {
                    if (it == activity) {
                        currentActivity?.clear()
                    }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                Timber.dx("onActivityDestroyed")
                currentActivity?.get()?.let {
                    if (it == activity) {
                        currentActivity?.clear()
                    }
                }
            }
        })
    }

    /**
     * Registers the app's "top" route: it adds TopFragment as a fragment destination and creates
     * it without using the parameters; createIntent gives no intent for this route.
     */
    private fun addRoutesFromApp() {
        // Top用のRouting登録
        NautilusNavigation.register("top", object : NautilusNavigation.Handler {
            override fun addFragmentDestination(navGraphBuilder: NavGraphBuilder, destId: Int) {
                navGraphBuilder.fragment<TopFragment>(destId)
            }

            override fun createFragment(parameters: Map<String, String>): Fragment {
                return TopFragment.newInstance()
            }

            override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
                return null
            }
        })
    }

    companion object {
        /**
         * Notificationタップ時の起動に使用
         */
        const val INTENT_NOTIFICATION_LAUNCH_KEY = "__ma2_notification_launch"
    }

    /** Coil's shared loader is the app's one, which loads through NetworkUtil's client. */
    override fun newImageLoader(): ImageLoader = ImagingUtil.getImageLoader(this)

    /** [NautilusGlobalEventListener] ここから */
    override fun onNautilusInitializeFailed() {
        Timber.dx("onNautilusInitializeFailed")
        initialized.set(false)
        // This arrives on a worker thread; onboarding starts activities, so it runs on Main.
        Handler(Looper.getMainLooper()).post { executeOnboarding() }
    }

    override fun onNautilusInitialized() {
        Timber.dx("onNautilusInitialized")
        initialized.set(true)
        // The initial check reports to this class, so its result decides whether onboarding starts
        // or a dialog is shown.
        NautilusVersioning.checkVersion(this)
        NautilusMessagingWorkerManager.enqueueRegistrationWorker(this)
    }

    /**
     * The in-app message hooks below are all no-ops.
     */
    override fun beforeDisplayInAppMessage(messageId: Int?) {
    }

    override fun afterDisplayInAppMessage(messageId: Int?) {
    }

    override fun beforeCloseInAppMessage(messageId: Int?) {
    }

    override fun afterCloseInAppMessage(messageId: Int?) {
    }

    override fun onClickCloseButtonInAppMessage(messageId: Int?) {
    }

    override fun onClickActionButtonInAppMessage(messageId: Int?, buttonId: Int) {
    }
    /** ここまで [NautilusGlobalEventListener] */

    /** [NautilusNotificationHandler.NotificationIntentProvider] ここから */
    override fun provideIntent(command: String, pushId: String?, pushIdType: String?, pushTitle: String?): Intent {
        // The push details are stored before launch; sendMoveAppForegroundEvent reads them later,
        // but only while appLaunchType is PUSH_NOTIFICATION.
        AppSettings.appLaunchPushCommand = command
        AppSettings.appLaunchPushId = pushId
        AppSettings.appLaunchPushIdType = pushIdType
        AppSettings.appLaunchPushTitle = pushTitle
        // NEW_TASK is required because the intent is started from outside an activity, and
        // CLEAR_TOP removes the activities above an existing SplashActivity.
        return Intent(
            this@MAApplication,
            SplashActivity::class.java
        ).also {
            it.putExtra(INTENT_NOTIFICATION_LAUNCH_KEY, true)
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    /** ここまで [NautilusNotificationHandler.NotificationIntentProvider] */

    /** [NautilusVersioning.Callback] */
    override fun onNoUpdateAvailable() {
        Timber.dx("onNoUpdateAvailable")
        // Of the four outcomes only this one starts onboarding; the others show a dialog instead.
        initialVersionCheckFinished = true
        executeOnboarding()
    }

    override fun onAppUpdateRequired() {
        Timber.dx("onAppUpdateRequired")

        initialVersionCheckFinished = true
        showAppUpdateDialog(NautilusAppUpdateType.REQUIRED)
    }

    override fun onAppUpdateAvailable() {
        Timber.dx("onAppUpdateAvailable")

        initialVersionCheckFinished = true
        showAppUpdateDialog(NautilusAppUpdateType.AVAILABLE)
    }

    override fun onFailureCheckAppVersion(throwable: Throwable) {
        Timber.dx("onFailureCheckAppVersion")

        initialVersionCheckFinished = true
        showUpdateCheckFailedDialog(throwable.message)
    }
    /** ここまで [NautilusVersioning.Callback] */

    fun isInitialized(): AtomicBoolean {
        return initialized
    }

    /**
     * Without an activity the dialog goes through onboarding navigation, unlike the overload
     * further down that takes a FragmentActivity.
     */
    private fun showAppUpdateDialog(type: NautilusAppUpdateType) {
        Timber.dx("showAppUpdateDialog")
        NautilusOnboardingNavigation.showAppUpdateDialog(type)
    }

    private fun executeOnboarding() {
        NautilusOnboardingNavigation.startOnboarding()
    }

    private fun showUpdateCheckFailedDialog(message: String?) {
        NautilusOnboardingNavigation.showUpdateCheckFailedDialog(message)
    }

    /**
     * アプリが前面に出てきたときのイベントを送信する。
     */
    private fun sendMoveAppForegroundEvent() {

        // Maps the launch type to a trigger; any type other than push or URL scheme is reported as
        // OTHER.
        val startupTrigger = when (AppSettings.appLaunchType) {
            AppSettings.AppLaunchType.PUSH_NOTIFICATION -> NautilusBasicAnalyticsEvent.StartupTrigger.PUSH_NOTIFICATION
            AppSettings.AppLaunchType.URL_SCHEME -> NautilusBasicAnalyticsEvent.StartupTrigger.URL_SCHEME
            else -> NautilusBasicAnalyticsEvent.StartupTrigger.OTHER
        }
        // The push command, pushId and pushTitle are reported only for a push launch.
        val isPushLaunch = AppSettings.appLaunchType == AppSettings.AppLaunchType.PUSH_NOTIFICATION
        val pushId = if (isPushLaunch) AppSettings.appLaunchPushId else null
        val pushTitle = if (isPushLaunch) AppSettings.appLaunchPushTitle else null
        val pushCommand = if (isPushLaunch) AppSettings.appLaunchPushCommand else null
        // For a URL_SCHEME launch the trigger is URL_SCHEME, the three push fields are null and
        // urlScheme is the stored launch URL as text, or null when none is stored.
        val urlScheme = if (AppSettings.appLaunchType == AppSettings.AppLaunchType.URL_SCHEME) AppSettings.appLaunchUrl?.toString() else null
        // INITIAL_LAUNCH and VERSION_UP map to the first and upgraded launch states; every other
        // running state counts as a usual launch.
        val startupState = when (AppSettings.runningState) {
            AppRunningState.INITIAL_LAUNCH -> NautilusBasicAnalyticsEvent.StartupState.INITIAL_LAUNCH
            AppRunningState.VERSION_UP -> NautilusBasicAnalyticsEvent.StartupState.UPGRADED_LAUNCH
            else -> NautilusBasicAnalyticsEvent.StartupState.USUALLY_LAUNCH
        }
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.MoveAppForeground(
                startupTrigger = startupTrigger,
                pushId = pushId,
                pushTitle = pushTitle,
                pushCommand = pushCommand,
                urlScheme = urlScheme,
                startupState = startupState,
                isAfterAppStart = isStartApp
            )
        )
        // Cleared only after the event is sent, so the first event carries true and every later
        // one carries false.
        isStartApp = false
    }

    private fun showUpdateCheckFailedDialog(activity: FragmentActivity, message: String?) {
        // Dismissing this dialog finishes the host activity through UpdateFailedDialogFragment;
        // when the message is null the text omits the detail part.
        UpdateFailedDialogFragment().buildNautilusErrorDialogFragment(
            title = "アップデートチェック失敗",
            message = message?.let { "アプリのアップデートチェックに失敗しました:$it\nしばらく経ってからもう一度アプリを起動してください" }
                ?: "アプリのアップデートチェックに失敗しました\nしばらく経ってからもう一度アプリを起動してください",
            buttonTitle = "アプリを終了する"
        )
            .show(activity.supportFragmentManager, "UPDATE_CHECK_FAILED")
    }

    private fun showAppUpdateDialog(activity: FragmentActivity, type: NautilusAppUpdateType) {
        // REQUIRED and AVAILABLE use the AppSettings dialogs; the listener for AVAILABLE adds no
        // action of its own, and NONE shows nothing.
        when (type) {
            NautilusAppUpdateType.REQUIRED -> AppSettings.showUpdateRequiredDialog(activity)
            NautilusAppUpdateType.AVAILABLE -> AppSettings.showUpdateAvailableDialog(
                activity,
                object : AppSettings.UpdateAvailableDialogListener {
                    override fun onOpenStorePage() {
                    }

                    override fun onCancel() {
                    }
                }
            )
            NautilusAppUpdateType.NONE -> {}
        }
    }

    /**
     * アップデートチェック失敗時のダイアログの動き
     * ダイアログを閉じるとActivityを終了する
     */
    class UpdateFailedDialogFragment : NautilusErrorDialogFragment() {
        override fun dismiss() {
            super.dismiss()
            // Runs after the dialog is dismissed; requireActivity throws if the fragment is no
            // longer attached.
            requireActivity().finish()
        }
    }
}

/**
 * Plankのログレベルがデバッグを許す場合のみデバッグログを出力する
 */
private fun Timber.Forest.dx(message: String) {
    // Logs through Timber only when the Plank log level allows debug output; otherwise the message
    // is dropped.
    if (LogLevel.Debug.canLogging(Plank.logLevel)) {
        d(message)
    }
}
