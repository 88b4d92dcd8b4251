/*
 * Runs the launch screen. It records how the app was started (URL scheme or push-notification
 * extra) in AppSettings and, on a fresh start, runs a version check when the application is
 * initialized. showAppUpdateDialog either shows a blocking required-update dialog or leads into
 * resumeOnboarding. resumeOnboarding branches on AppSettings.runningState: it either chains the
 * registered result launchers (introduction, terms of use, user info, first-boot login) or goes
 * straight to MainActivity. Each launcher callback stores the next runningState before launching
 * the next screen, so the stored state records how far onboarding has come.
 */
package com.seldedex.ma2.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.seldedex.ma2.R
import com.seldedex.ma2.appnavigation.NautilusAppUpdateType
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation
import com.seldedex.ma2.apputil.AppRunningState
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.appversioning.NautilusVersioning
import com.seldedex.ma2.databinding.ActivitySplashBinding
import com.seldedex.ma2.navigation.navigate
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.view.NautilusErrorDialogFragment
import com.seldedex.ma2.view.buildNautilusErrorDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class SplashActivity : AppCompatActivity(),
    SplashActivityInterface,
    IntroductionActivityLauncher,
    TermsOfUseActivityLauncher,
    UserInfoActivityLauncher,
    FirstBootLoginActivityLauncher,
    NautilusOnboardingNavigation.NautilusOnboardingNavigationListener {

    // ========================================================================
    // field
    // ========================================================================
    private lateinit var binding: ActivitySplashBinding

    /**
     * Set once the required-update dialog has been shown; onResume uses it to show the dialog
     * again each time the activity returns to the foreground.
     */
    private var isShowUpdateRequiredDialog = false

    /**
     * プッシュ通知命令からの起動かを表す。
     */
    private var launchFromNotification = false

    companion object {
        /**
         * Boolean extra key that is read from the launching intent and passed on unchanged to
         * MainActivity in transitFromSplash.
         */
        private const val EXTRA_FROM_PUSH_NOTIFICATION = "__ma2_notification_launch"
    }

    // ========================================================================
    // override function
    // ========================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // init view components
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.imageSplash.setImageResource(R.drawable.splash_image)

        // init onboarding navigation
        NautilusOnboardingNavigation.registerActivity(this)

        // Activity固有のセットアップ
        AppSettings.prepare(applicationContext)

        // URL Scheme から起動された場合の情報のセットアップ
        val action = intent?.action
        val data = intent?.data
        val urlScheme = getString(R.string.ma2_app_url_scheme_name)
        // Only a VIEW intent whose URI scheme equals the app's configured scheme and which has a
        // path counts as a URL-scheme launch. For example, a link with a different scheme leaves
        // appLaunchType and appLaunchUrl untouched.
        if (Intent.ACTION_VIEW == action && data != null && data.scheme == urlScheme && data.path != null) {
            AppSettings.appLaunchType = AppSettings.AppLaunchType.URL_SCHEME
            AppSettings.appLaunchUrl = data
        }

        // プッシュ通知命令から起動された場合の情報のセットアップ
        launchFromNotification =
            intent.getBooleanExtra(EXTRA_FROM_PUSH_NOTIFICATION, false)
        // Checked after the URL-scheme branch, so an intent that matches both ends with
        // appLaunchType PUSH_NOTIFICATION.
        if (launchFromNotification) {
            AppSettings.appLaunchType = AppSettings.AppLaunchType.PUSH_NOTIFICATION
        }

        // 処理のスタート。前のインスタンスがあったときはバージョンチェックをしない
        if (savedInstanceState != null) {
            return
        } else {
            checkVersionIfInitialized()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, but shows nothing until
        // showUpdateRequiredDialog has set the flag.
        showUpdateRequiredDialogIfAlreadyShown()
    }

    /**
     * スプラッシュを抜け、画面遷移を行う
     */
    override fun transitFromSplash() {
        // CLEAR_TOP clears anything above an existing MainActivity in the task, and finish()
        // removes the splash so Back does not return to it.
        val intent = MainActivity.createIntent(this).apply {
            putExtra(EXTRA_FROM_PUSH_NOTIFICATION, launchFromNotification)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        finish()
    }

    // ========================================================================
    // implementation functions
    // ========================================================================

    // ------------------------------------------------------------------------
    // アプリフロー制御: スプラッシュからの起動を管理する
    // ------------------------------------------------------------------------

    /**
     * アップデートダイアログを表示する
     *
     * @param type アプリアップデートダイアログの種別
     */
    override fun showAppUpdateDialog(type: NautilusAppUpdateType) {
        // REQUIRED only shows the blocking dialog and never resumes onboarding from here. Any type
        // other than REQUIRED or AVAILABLE goes straight to resumeOnboarding.
        when (type) {
            NautilusAppUpdateType.REQUIRED -> {
                showUpdateRequiredDialog()
            }
            NautilusAppUpdateType.AVAILABLE -> {
                // Only onCancel continues onboarding; choosing the store leaves this activity on
                // the splash.
                AppSettings.showUpdateAvailableDialog(
                    this,
                    object : AppSettings.UpdateAvailableDialogListener {
                        // AppSettings opens the store page itself after telling this listener.
                        override fun onOpenStorePage() {
                        }

                        override fun onCancel() {
                            // スキップ
                            resumeOnboarding()
                        }
                    }
                )
            }
            else -> {
                resumeOnboarding()
            }
        }
    }

    /**
     * オンボーディングを再開
     */
    override fun resumeOnboarding() {
        // The state is read once, and navigate is called for every state, including states whose
        // branch then ignores the returned intent.
        val runningState = AppSettings.runningState
        val theStartIntent = NautilusOnboardingNavigation.navigate(runningState)

        // The states after first-boot login, version-up and the custom entries are reset to
        // NORMAL_LAUNCH before leaving, so the next launch takes the NORMAL_LAUNCH path.
        // INTRODUCTION_SHOWING and TERMS_OF_USE_SHOWING leave the stored state as it is.
        when (runningState) {
            AppRunningState.INITIAL_LAUNCH -> {

                // Dispatchers.Main keeps the network check's follow-up, the dialog and the
                // launcher call on the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    // ネットワークエラーハンドリング（初回起動時に通信ができない場合）
                    val isOnline = NetworkUtil.isOnline(applicationContext)
                    // With no connection the first-launch flow does not start; the dialog cannot
                    // be cancelled and its only button ends the app.
                    if (!isOnline) {
                        // ネットワークエラー処理
                        val builder = MaterialAlertDialogBuilder(
                            this@SplashActivity,
                            R.style.MaterialAlertDialog_rounded
                        )
                            .setCancelable(false)
                            .setTitle(R.string.dialog_network_error_title)
                            .setMessage(R.string.dialog_network_error_content)
                        builder.setPositiveButton(android.R.string.ok) { _, _ ->
                            moveTaskToBack(true) // バックグラウンドタスク化
                            finishAndRemoveTask() // アプリ終了
                            // Stops the process after the task is removed, so no later code in
                            // this flow runs.
                            exitProcess(0) // JVM終了
                        }.show()
                    } else {
                        // A null intent from navigate ends the coroutine without launching
                        // anything, which leaves the splash on screen.
                        startUserInfoForResult.launch(theStartIntent ?: return@launch)
                    }
                }
            }
            AppRunningState.INTRODUCTION_SHOWING -> {
                completeOnboarding()
            }
            AppRunningState.TERMS_OF_USE_SHOWING -> {
                completeOnboarding()
            }
            AppRunningState.MEMBER_REGISTRATION_SHOWING -> {
                // The bare return leaves resumeOnboarding with the splash still showing when
                // navigate gives no intent.
                startFirstBootLoginForResult.launch(theStartIntent ?: return)
            }
            AppRunningState.FIRST_BOOT_LOGIN_SHOWING -> {
                AppSettings.runningState = AppRunningState.NORMAL_LAUNCH
                completeOnboarding()
            }
            AppRunningState.VERSION_UP -> {
                AppSettings.runningState = AppRunningState.NORMAL_LAUNCH
                completeOnboarding()
            }
            AppRunningState.NORMAL_LAUNCH -> {
                completeOnboarding()
            }
            AppRunningState.CUSTOM_INITIAL_ENTRY_1 -> {
                AppSettings.runningState = AppRunningState.NORMAL_LAUNCH
                completeOnboarding()
            }
            AppRunningState.CUSTOM_INITIAL_ENTRY_2 -> {
                AppSettings.runningState = AppRunningState.NORMAL_LAUNCH
                completeOnboarding()
            }
            AppRunningState.CUSTOM_VERSION_UP_ENTRY_1 -> {
                AppSettings.runningState = AppRunningState.NORMAL_LAUNCH
                completeOnboarding()
            }
            AppRunningState.CUSTOM_VERSION_UP_ENTRY_2 -> {
                AppSettings.runningState = AppRunningState.NORMAL_LAUNCH
                completeOnboarding()
            }
            else -> {
                /* no-op */
            }
        }
    }

    /**
     * オンボーディングを完了する
     */
    override fun completeOnboarding() {
        transitFromSplash()
    }

    /**
     * オンボーディングを中断する
     */
    override fun abortOnboaring() {
        // バックキーでオンボーディングが終了した場合に必要
        finish()
    }

    /**
     * アップデートチェック失敗時のエラーメッセージを表示
     *
     * @param message エラーメッセージ
     */
    override fun showUpdateCheckFailedDialog(message: String?) {

        // Builds the dialog text with the given message inserted after the colon, or without it
        // when message is null. For example, message "timeout" yields the first form with
        // "timeout" right after the colon.
        val nonNullMessage = message?.let {
            "アプリのアップデートチェックに失敗しました:" + it + "\n" +
            "しばらく経ってからもう一度アプリを起動してください"
        } ?: "アプリのアップデートチェックに失敗しました\n" +
        "しばらく経ってからもう一度アプリを起動してください"

        // UpdateFailedDialogFragment finishes this activity when it is dismissed, so closing the
        // dialog ends the splash.
        buildNautilusErrorDialogFragment(
            UpdateFailedDialogFragment(),
            "アップデートチェック失敗",
            nonNullMessage,
            "アプリを終了する"
        ).show(supportFragmentManager, "UPDATE_CHECK_FAILED")
    }

    // ------------------------------------------------------------------------
    // アップデートチェック
    // ------------------------------------------------------------------------

    /**
     * MA2初期化済みであれば、アップデートチェックをする
     */
    private fun checkVersionIfInitialized() {
        // The check runs only when the application is an MAApplication whose initialized flag is
        // set. Otherwise onCreate starts no dialog or navigation at all.
        val ma2App = application
        if (ma2App is MAApplication) {
            if (ma2App.isInitialized().get()) {
                NautilusVersioning.checkVersion(ma2App)
            }
        }
    }

    /**
     * 強制アップデートダイアログの表示を行う。
     */
    private fun showUpdateRequiredDialog() {
        AppSettings.showUpdateRequiredDialog(this)
        // The flag is set after showing, so from then on onResume shows the dialog again.
        isShowUpdateRequiredDialog = true
    }

    /**
     * 表示済みの場合強制アップデートダイアログを再表示する。
     */
    private fun showUpdateRequiredDialogIfAlreadyShown() {
        if (isShowUpdateRequiredDialog) {
            showUpdateRequiredDialog()
        }
    }

    // ------------------------------------------------------------------------
    // オンボーディング: 各画面の終了後に呼び出されるcallback
    // ------------------------------------------------------------------------

    /**
     * 初回起動時オンボーディング(1)
     */
    override val startIntroductionForResult =
        registerForActivityResult(StartActivityForResult()) {
            // The ActivityResult is ignored, so any result code, including a cancel, moves the
            // chain forward. The new state is stored only when navigate returns an intent for the
            // next screen.
            val intent = NautilusOnboardingNavigation.navigate(AppRunningState.INTRODUCTION_SHOWING)
            if (intent != null) {
                AppSettings.runningState = AppRunningState.INTRODUCTION_SHOWING
                startTermsOfUseForResult.launch(intent)
            }
        }

    /**
     * 初回起動時オンボーディング(2)
     */
    override val startTermsOfUseForResult =
        registerForActivityResult(StartActivityForResult()) {
            val intent = NautilusOnboardingNavigation.navigate(AppRunningState.TERMS_OF_USE_SHOWING)
            if (intent != null) {
                AppSettings.runningState = AppRunningState.TERMS_OF_USE_SHOWING
                startUserInfoForResult.launch(intent)
            }
        }

    /**
     * 初回起動時オンボーディング(3)
     */
    override val startUserInfoForResult =
        registerForActivityResult(StartActivityForResult()) {
            // Unlike the earlier steps, the state is stored even when navigate returns null; only
            // the launch is then skipped.
            val intent = NautilusOnboardingNavigation.navigate(AppRunningState.MEMBER_REGISTRATION_SHOWING)
            AppSettings.runningState = AppRunningState.MEMBER_REGISTRATION_SHOWING
            startFirstBootLoginForResult.launch(intent ?: return@registerForActivityResult)
        }

    /**
     * 初回起動時オンボーディング(4)
     */
    override val startFirstBootLoginForResult = registerForActivityResult(StartActivityForResult()) {
        // The intent from navigate is not used. After FIRST_BOOT_LOGIN_SHOWING is stored,
        // resumeOnboarding resets the state to NORMAL_LAUNCH and moves on to MainActivity.
        NautilusOnboardingNavigation.navigate(AppRunningState.FIRST_BOOT_LOGIN_SHOWING)
        AppSettings.runningState = AppRunningState.FIRST_BOOT_LOGIN_SHOWING
        resumeOnboarding()
    }

    // ------------------------------------------------------------------------
    // サブクラス
    // ------------------------------------------------------------------------
    class UpdateFailedDialogFragment : NautilusErrorDialogFragment() {
        override fun dismiss() {
            super.dismiss()
            // Finishes the hosting activity once the dialog closes; requireActivity throws
            // IllegalStateException if the fragment is no longer attached.
            requireActivity().finish()
        }
    }
}
