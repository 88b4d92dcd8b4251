/*
 * Holds app-wide settings in one singleton that satisfies the core interface by forwarding every
 * core property to NautilusApp. Launch details are kept only in memory. The app version, running
 * state and the user card, PIN and birth values go through the cryptography utility, under keys
 * built from the class name. prepare initializes that utility and records the installed version,
 * so it has to run before stored values are read or written. Both update dialogs' update buttons
 * call openStorePage, which tries the store app first and then the web page.
 */
package com.seldedex.ma2.apputil

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusDeviceInfo
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.logging.LogLevel

object AppSettings : NautilusCore {

    private const val MARKET_DETAIL_URI = "market://details?id=%s"
    private const val GOOGLE_PLAY_DETAIL_URL = "https://play.google.com/store/apps/details?id=%s"

    /**
     * Each override below is a getter that reads NautilusApp on every access, so nothing is cached
     * here and changes made on NautilusApp show up at once.
     */
    private val nautilusApp : NautilusApp = NautilusApp
    // NautilusCoreの各プロパティはNautilusAppに委譲
    override val cryptographyUtil : CoreCryptographyUtil get() = nautilusApp.cryptographyUtil
    override val applicationContext : Context get() = nautilusApp.applicationContext
    override val nautilusConfig: NautilusAppConfig get() = nautilusApp.nautilusConfig
    override val nautilusLogLevel: LogLevel get() = nautilusApp.nautilusLogLevel
    override val nautilusAppInfo: NautilusAppInfo get() = nautilusApp.nautilusAppInfo
    override val nautilusApiKey: String get() = nautilusApp.nautilusApiKey
    override val nautilusDeviceInfo: NautilusDeviceInfo get() = nautilusApp.nautilusDeviceInfo
    /**
     * The listener is the one read-write property; setting it here writes straight through to
     * NautilusApp.
     */
    override var nautilusGlobalEventListener: NautilusGlobalEventListener? get() = nautilusApp.nautilusGlobalEventListener
        set(value) { nautilusApp.nautilusGlobalEventListener = value }
    override val shopAccountAppId: Int get() = nautilusApp.shopAccountAppId

    /** アプリの起動要因です. */
    var appLaunchType: AppLaunchType? = null

    /** プッシュ通知による起動時のプッシュIDです. */
    var appLaunchPushId: String? = null

    /** プッシュ通知による起動時のプッシュIDの種別です. */
    var appLaunchPushIdType: String? = null

    /** プッシュ通知による起動時のコマンドです. */
    var appLaunchPushCommand: String? = null

    /** プッシュ通知による起動時のタイトルです. */
    var appLaunchPushTitle: String? = null

    /** URLスキームによる起動時のURLです. */
    var appLaunchUrl: Uri ? = null

    /**
     * Keys are prefixed with this object's canonical class name, e.g.
     * "com.seldedex.ma2.apputil.AppSettings.LATEST_APP_VERSION". Renaming or moving the class
     * changes every key and leaves earlier saved values unreachable.
     */
    private val KEY_LATEST_APP_VERSION = javaClass.canonicalName + ".LATEST_APP_VERSION"

    /**
     * Holds the progressValue of the last saved AppRunningState, not the enum itself.
     */
    private val KEY_APP_RUNNING_STATE = javaClass.canonicalName + ".APP_RUNNING_STATE"

    /**
     * The three user keys carry the same class-name prefix plus the AYA_ part, so they sit beside
     * the version and state keys in the same encrypted storage.
     */
    private val KEY_USER_CARD_NUMBER = javaClass.canonicalName + ".AYA_USER_CARD_NUMBER"
    private val KEY_USER_PIN_NUMBER = javaClass.canonicalName + ".AYA_USER_PIN_NUMBER"
    private val KEY_USER_BIRTH_NUMBER = javaClass.canonicalName + ".AYA_USER_BIRTH_NUMBER"

    /**
     * Has no backing field: every read loads and converts the stored value, and every write saves
     * at once, so two reads cost two storage loads.
     */
    var runningState: AppRunningState
        get() = loadRunningState()
        set(value) = saveRunningState(value)

    // 暗号化ストレージ上の最新アプリバージョン
    val latestAppVersion get() = try { cryptographyUtil.load(KEY_LATEST_APP_VERSION) } catch (e: UninitializedPropertyAccessException) { null }

    // デフォルトの開発環境
    val defaultDevelopmentEnvironment : DevelopmentEnvironment get() = defaultDeploymentEnvironment

    /**
     * Initializes the cryptography utility with the context before anything else touches storage,
     * then saves the current version name, replacing the one stored by any earlier call.
     */
    fun prepare(context: Context) {
        cryptographyUtil.initialize(context)
        // AppSettingsの初期化時点でのアプリバージョンを保存
        saveLatestAppVersion(getVersionName(context))
    }

    /**
     * A null version, as when the package lookup fails, saves nothing and leaves the previously
     * stored version in place.
     */
    private fun saveLatestAppVersion(acquiredAppVersion:String?) {
        acquiredAppVersion?.let {
            cryptographyUtil.save(KEY_LATEST_APP_VERSION, it)
        }
    }

    /** 現在のアプリのバージョンを取得 */
    private fun getVersionName(context: Context): String? {
        val packageInfo: PackageInfo
        try {
            val packageManager: PackageManager = context.packageManager
            // Looks up this app's own package; only versionName is read from the result, and a
            // NameNotFoundException falls through to the null return.
            packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return null
    }

    /** Play Storeのアプリ詳細画面を起動 */
    fun openStorePage(context: Context) {

        val packageName = context.packageName

        // The first attempt targets the store app through the market scheme. If no activity
        // handles it, ActivityNotFoundException switches to the https URL, which a browser can
        // open.
        try {
            // Google Play Storeアプリを起動
            val uri = Uri.parse(String.format(MARKET_DETAIL_URI, packageName))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)

        } catch (e: ActivityNotFoundException) {
            // Google Play Storeアプリがインストールされていない場合は、ブラウザでGoogle Play Storeのリンクを開く
            val uri = Uri.parse(String.format(GOOGLE_PLAY_DETAIL_URL, packageName))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
    }

    /* アプリのアップデートが必要であることを示すダイアログを表示(キャンセル不可,タッチ外部キャンセル不可) */
    fun showUpdateRequiredDialog(activity: Activity) {
        // The dialog is built and shown on the UI thread, so callers may invoke this from a
        // background thread.
        activity.runOnUiThread({
            AlertDialog.Builder(activity)
                .setMessage(NautilusConfig.getValueForKey("app_update_required_message","アプリが更新されています。アプリを引き続きご利用するには、アプリの更新が必要です。").stringValue)
                .setPositiveButton(NautilusConfig.getValueForKey("app_update_via_store_button","更新する").stringValue) { dialog, id ->
                    openStorePage(activity)
                }.create().apply {
                    // Both flags are set on the created dialog, so neither the back key nor a tap
                    // outside dismisses it; its single button opens the store.
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }.show()
        })
    }

    /* アプリ更新が利用可能であることを示すダイアログを表示(キャンセル可)(コールバック付)  */
    fun showUpdateAvailableDialog(activity: Activity, listener: UpdateAvailableDialogListener? = null) {
        // Unlike the required dialog, this one stays cancelable: the back key or an outside tap
        // fires the cancel listener, which reports onCancel just as the negative button does.
        activity.runOnUiThread({
            AlertDialog.Builder(activity)
                .setMessage(NautilusConfig.getValueForKey("app_update_available_message", "アプリが更新されています。ストアからアプリの更新をしますか？").stringValue)
                .setPositiveButton(NautilusConfig.getValueForKey("app_update_via_store_button", "更新する").stringValue) { dialog, id ->
                    listener?.onOpenStorePage()
                    // The listener is told before the store intent is started, so onOpenStorePage
                    // runs even if starting the activity then throws.
                    openStorePage(activity)
                }
                .setNegativeButton(NautilusConfig.getValueForKey("app_update_cancel", "更新しない").stringValue){dialog,id ->
                    listener?.onCancel()
                }
                .setOnCancelListener({listener?.onCancel()})
                .show()
        })

    }

    /**
     * Each user choice on the available-update dialog fires one of these: the update button fires
     * onOpenStorePage, while the decline button, back key or outside tap fires onCancel.
     */
    interface UpdateAvailableDialogListener {
        /** ストアページを開いた場合、その動作を検知します. */
        fun onOpenStorePage()
        /** 「アプリ更新しない」を選んだ時、キャンセルとして動作した場合などにコールバックします */
        fun onCancel()
    }



    /** AppRunningStateを暗号化ストレージに保存 */
    private fun saveRunningState(appCode: AppRunningState) {
        // Only progressValue is stored, so reading the state back depends on fromProgressValue
        // mapping it to the same entry.
        cryptographyUtil.save(KEY_APP_RUNNING_STATE, appCode.progressValue)
    }

    /**[saveRunningState]にて書きこんだデータを暗号化ストレージから取得 */
    private fun loadRunningState(): AppRunningState {
        val value  = cryptographyUtil.load(KEY_APP_RUNNING_STATE)
        // The stored value is passed unchanged to fromProgressValue, which decides the resulting
        // state.
        return AppRunningState.fromProgressValue(value)
    }

    /**
     * Saves the raw string under its own key; a later save replaces it, and loadUserCardNumber
     * returns what was last saved.
     */
    fun saveUserCardNumber(cardNumber: String) {
        cryptographyUtil.save(KEY_USER_CARD_NUMBER, cardNumber)
    }

    fun loadUserCardNumber() : String? {
        return cryptographyUtil.load(KEY_USER_CARD_NUMBER)
    }

    fun saveUserPinNumber(pinNumber: String) {
        cryptographyUtil.save(KEY_USER_PIN_NUMBER, pinNumber)
    }

    fun loadUserPinNumber() : String? {
        return cryptographyUtil.load(KEY_USER_PIN_NUMBER)
    }

    fun saveUserBirthNumber(birthNumber: String) {
        cryptographyUtil.save(KEY_USER_BIRTH_NUMBER, birthNumber)
    }

    /**
     * Each load in this group returns whatever its matching save stored, typed as nullable.
     */
    fun loadUserBirthNumber() : String? {
        return cryptographyUtil.load(KEY_USER_BIRTH_NUMBER)
    }



    /**
     * Values for appLaunchType; going by the field comments, the push fields go with
     * PUSH_NOTIFICATION and appLaunchUrl with URL_SCHEME.
     */
    enum class AppLaunchType {
        /** アプリ起動がプッシュ通知に起因します */
        PUSH_NOTIFICATION,
        /** アプリ起動が外部によるURLスキームに起因します */
        URL_SCHEME
    }
}
