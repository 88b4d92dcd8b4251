/*
 * Holds configuration values in a database-backed repository and serves typed lookups from it, as
 * a NautilusModule whose NautilusCore members are delegated to NautilusApp. initialize builds the
 * repository once under a mutex and marks the module initialized. activate then works on a
 * background IO scope. When the stored config version is 0 it seeds the database from every
 * service-loaded module provider plus the app defaults; otherwise it re-stores the app defaults.
 * It sets activated only on success. activate may come before initialize: the request is kept in a
 * flag and replayed when initialization ends, and getValueForKey(key) returns null until
 * activation has succeeded.
 */
package com.seldedex.ma2.config

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle

import com.seldedex.ma2.config.repository.ConfigValueRepository
import com.seldedex.ma2.config.repository.ConfigValueRepositoryFactory
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank

import java.util.ServiceLoader
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * 設定値提供機能モジュール
 */
object NautilusConfig : NautilusModule, NautilusCore by NautilusApp {

    /**
     * 設定値置き場のDB Access Object
     */
    internal lateinit var configRepository: ConfigValueRepository

    /**
     * Set to true only inside the mutex and only after configRepository is assigned, so a caller
     * that reads true can use the repository without a lateinit failure; it is also read without
     * the lock as a fast path and exposed through isInitialized.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Serializes execInitialize so the database repository is built at most once even when
     * initialize is called concurrently.
     */
    private val initializeMutex = Mutex()
    /**
     * Written from the repoScope coroutine and read by getters on other threads, hence volatile;
     * it becomes true only when seeding or updating succeeded, so after a failed activation it
     * stays false and a later activate call tries again.
     */
    @Volatile
    private var activated = false
    /**
     * Prevents two activation coroutines from running at once: activate claims it with
     * compareAndSet, and the coroutine clears it when it ends, whether it succeeded or not.
     */
    private val activating = AtomicBoolean(false)

    /**
     * Has its own Job and the IO dispatcher, so activation work is not tied to the caller of
     * activate, which returns immediately without waiting for the database work.
     */
    private val repoScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * Remembers an activate call made before initialization; both activate and execInitialize
     * consume it with compareAndSet(true, false), so at most one of them acts on a given request.
     */
    private val activateAfterInitFetchRequested = AtomicBoolean(false)

/** Flags and Cycle Override  ---------------------------------------------------------------------*/

    override val isInitialized: AtomicBoolean
        get() = initialized

    /**
     * ここでは何もやらない。
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    /**
     * ここでは何もやらない。
     */
    override fun onActivityStarted(activity: Activity) {}

    /**
     * ここでは何もやらない。
     */
    override fun onActivityResumed(activity: Activity) {}

    /**
     * ここでは何もやらない。
     */
    override fun onPause() {}

    /**
     * ここでは何もやらない。
     */
    override fun onResume() {}

    /**
     * ここでは何もやらない。
     */
    override fun onActivityPaused(activity: Activity) {}

    /**
     * ここでは何もやらない。
     */
    override fun onActivityStopped(activity: Activity) {}

    /**
     * ここでは何もやらない。
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * ここでは何もやらない。
     */
    override fun onActivityDestroyed(activity: Activity) {}

    override val configFileName: String?
        get() = null

/** ----------------------------------------------------------------------------------------------*/

    override suspend fun initialize() {
        // The level check keeps the log call from running when debug logging is off; the same
        // pattern guards every log call below.
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize start")
        }
        // The launched job inherits the caller's context, so it is a child of the caller's Job and
        // moves the database build onto Dispatchers.IO; join makes initialize suspend until
        // execInitialize has finished.
        val job = CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            execInitialize()
        }
        job.join()
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize end")
        }
    }

    /**
     * 初期化
     */
    private suspend fun execInitialize() {

        // Precondition: NautilusApp must already be initialized in this process; otherwise check
        // throws IllegalStateException before anything else happens.
        check(NautilusApp.initialized) { "${NautilusConfig::class.java.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}" }

        // This runs before the initialized check, so the module is added on every call, including
        // calls that return early below.
        NautilusApp.modules.add(this)

        // 初期化済みなら即時returnする
        if (initialized.get()) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w("execInitialize abort:already initialized")
            }
            return
        }

        // Double-checked initialization: the check above skips the lock in the common case, and
        // the check inside is needed because another caller may have finished initializing while
        // this one waited for the mutex.
        initializeMutex.withLock {
            if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                Timber.d("execInitialize start")
            }

            // ロックを獲得した状態で再度即時returnの判定を行う
            if (initialized.get()) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("execInitialize abort:already initialized(withLock)")
                }
                return
            }

            // Assigned before initialized is set, which is what makes the lock-free initialized
            // checks elsewhere imply a usable repository.
            configRepository = ConfigValueRepositoryFactory.buildDBRepository(NautilusApp)

            initialized.set(true)

            if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                Timber.d("execInitialize end")
            }

            // Activate Pending
            if (activateAfterInitFetchRequested.compareAndSet(true, false)) {
                activate()
            }
        }
    }

/** ----------------------------------------------------------------------------------------------*/

    /**
     * 設定値の有効化を行う。
     *
     * 初期化前に呼ばれた場合は、初期化完了後に有効化を行う。
     */
    fun activate() {

        if (!isInitialized.get()) {
            // The request is remembered, and execInitialize replays it once the repository is
            // built. If initialization finished in between, whichever side clears the request
            // first activates.
            activateAfterInitFetchRequested.set(true)
            // Example: initialization completes after the first check but before the set above.
            // execInitialize's compareAndSet already saw false, so here isInitialized is true,
            // compareAndSet(true, false) succeeds and activation continues in this call instead of
            // being lost.
            if (!isInitialized.get() || !activateAfterInitFetchRequested.compareAndSet(true, false)) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("not initialized!")
                }
                return
            }
        }

        if (activated) {
            if (LogLevel.Info.canLogging(Plank.logLevel)) {
                Timber.i("Config is already activated.")
            }
            return
        }

        if (!activating.compareAndSet(false, true)) {
            return
        }
        // Re-checked after claiming the flag because a previous coroutine may have set activated
        // and released activating between the first check and the compareAndSet.
        if (activated) {
            activating.set(false)
            return
        }

        // Activation finishes asynchronously: when activate returns nothing has been stored yet,
        // and lookups through getValueForKey(key) keep returning null until the coroutine sets
        // activated.
        repoScope.launch {
            var succeeded = false
            // app-defaultな設定値その他color, labelを保持するrepository
            val appConfigRepository = ConfigValueRepositoryFactory.buildAppRepository(NautilusApp)

            // A stored version of 0 selects the full seed of SDK and app values; any other value
            // selects the lighter path that only re-stores the app defaults.
            if (configRepository.configVersion == 0) {
                /** DB-config initialization：SDK各モジュールとアプリの設定値をDBに保存する  ------------*/
                val initConfigScope = launch {
                    // Finds NautilusModuleProvider implementations registered for ServiceLoader on
                    // the classpath, using the interface's own class loader.
                    val loader = ServiceLoader.load(NautilusModuleProvider::class.java, NautilusModuleProvider::class.java.classLoader)

                    var isSuccess = true
                    for (provider in loader.iterator()) {

                        val module = provider.provideNautilusModule()

                        // Modules for which no SDK repository is built are skipped and do not
                        // change isSuccess.
                        val repository = ConfigValueRepositoryFactory.buildSdkRepository(NautilusApp, module) ?: continue

                        val tempList = repository.loadAllValues()

                        // isSuccess is overwritten per provider, and the first failure breaks the
                        // loop; the early return below then skips the app values and the version
                        // update, so the version stays 0 and the next activate attempts the full
                        // seed again.
                        isSuccess = configRepository.storeAllValues(tempList)
                        if (!isSuccess) {
                            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                Timber.w("failed:$module")
                            }

                            break
                        }
                    }
                    if (!isSuccess) {
                        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                            Timber.d("Failed to load setting values due to failure of SDK settings.")
                        }

                        // Leaves only the inner launch; the outer coroutine continues with
                        // succeeded still false, so activated stays false and activating is
                        // cleared.
                        return@launch
                    }

                    val tempList = appConfigRepository.loadAllValues()
                    isSuccess = configRepository.storeAllValues(tempList)

                    if (!isSuccess) {
                        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                            Timber.d("Failed to load setting values due to failure of App settings.")
                        }

                        return@launch
                    } else {
                        // すべてのstoreAllValuesに成功した場合のみconfigVersionを更新
                        val configInfo = appConfigRepository.configVersion
                        configRepository.updateConfigVersion(configInfo)
                        // The fetch status is set only on this seed path; the update path below
                        // leaves it unchanged.
                        configRepository.updateConfigStatus(ConfigFetchStatus.FETCH_NOT_YET)
                        succeeded = true
                    }
                }
                // Joining ensures succeeded has its final value before it is copied into
                // activated.
                initConfigScope.join()
            } else {
                /** DB-config update：アプリの設定値でDBを更新する  --------------------------------------*/
                val updateConfigScope = launch {
                    // On this path the SDK providers are not consulted again; only the app
                    // defaults are written and the version is taken from the app repository.
                    val tempList = appConfigRepository.loadAllValues()
                    val isSuccess = configRepository.storeAllValues(tempList)

                    if (!isSuccess) {
                        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                            Timber.d("Failed to update setting values due to failure of App settings.")
                        }

                        return@launch
                    }
                    configRepository.updateConfigVersion(appConfigRepository.configVersion)
                    succeeded = true
                }
                updateConfigScope.join()
            }
            // activated is written before activating is released, so an activate call that claims
            // the flag afterwards sees true in its re-check and does not launch a second run.
            activated = succeeded
            activating.set(false)
        }
    }

    /**
     * 設定値をサーバーより取得し、設定値プールに保存する。<br>
     * 未実装。
     */
    fun fetch() {
        TODO("Not Implemented")
    }

    /**
     * activate, fetchの処理を一度に行う。
     */
    fun fetchAndActivate() {
        activate()
        fetch()
    }

    /**
     * 設定値プールの内容をクリアする。<br>
     * 未実装。
     */
    fun reset() {
        TODO("Not Implemented")
    }

    /**
     * Key情報に対応した設定値を取得する。
     *
     * 有効化されていない場合は null を返す。
     *
     * @param key 設定値のKey情報
     *
     * @return 設定値情報のオブジェクト
     */
    internal fun getValueForKey(key: String): NautilusConfigValue? {

        // Also returns null while an activation is still running and after one has failed.
        if (!activated) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w("not activated")
            }
            return null
        }

        // Blocks the calling thread until getValueForKeyScope completes.
        return runBlocking {
            getValueForKeyScope(key)
        }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたBoolean値がない場合に返す値
     *
     * @return Booleanの設定値
     */
    fun getValueForKey(key: String, defaultValue: Boolean): NautilusConfigValue = runBlocking {
        // Unlike getValueForKey(key), these typed overloads do not consult activated; each blocks
        // the calling thread and passes a lambda that builds the value from the key and default on
        // to getConfigValue.
        return@runBlocking getConfigValue<Boolean>(key) { booleanValueSupplier(key, defaultValue) }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたInt値がない場合に返す値
     *
     * @return Intの設定値
     */
    fun getValueForKey(key: String, defaultValue: Int): NautilusConfigValue = runBlocking {
        return@runBlocking getConfigValue<Int>(key) { intValueSupplier(key, defaultValue) }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたLong値がない場合に返す値
     *
     * @return Longの設定値
     */
    fun getValueForKey(key: String, defaultValue: Long): NautilusConfigValue = runBlocking {
        return@runBlocking getConfigValue<Long>(key) { longValueSupplier(key, defaultValue) }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたDouble値がない場合に返す値
     *
     * @return Doubleの設定値
     */
    fun getValueForKey(key: String, defaultValue: Double): NautilusConfigValue = runBlocking {
        return@runBlocking getConfigValue<Double>(key) { doubleValueSupplier(key, defaultValue) }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたString値がない場合に返す値
     *
     * @return Stringの設定値
     */
    fun getValueForKey(key: String, defaultValue: String): NautilusConfigValue = runBlocking {
        return@runBlocking getConfigValue<String>(key) { stringValueSupplier(key, defaultValue) }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたBoolean値リストがない場合に返す値リスト
     *
     * @return Boolean値リストの設定値
     */
    fun getBooleanArrayValueForKey(key: String, defaultValue: List<Boolean>): NautilusConfigValue = runBlocking {
        return@runBlocking getConfigValue<List<Boolean>>(key) { booleanArrayValueSupplier(key, defaultValue) }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたInt値リストがない場合に返す値リスト
     *
     * @return Int値リストの設定値
     */
    fun getIntArrayValueForKey(key: String, defaultValue: List<Int>): NautilusConfigValue = runBlocking {
        return@runBlocking getConfigValue<List<Int>>(key) { intArrayValueSupplier(key, defaultValue) }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたDouble値リストがない場合に返す値リスト
     *
     * @return Double値リストの設定値
     */
    fun getDoubleArrayValueForKey(key: String, defaultValue: List<Double>): NautilusConfigValue = runBlocking {
        return@runBlocking getConfigValue<List<Double>>(key) { doubleArrayValueSupplier(key, defaultValue) }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたString値リストがない場合に返す値リスト
     *
     * @return String値リストの設定値
     */
    fun getStringArrayValueForKey(key: String, defaultValue: List<String>): NautilusConfigValue = runBlocking {
        return@runBlocking getConfigValue<List<String>>(key) { stringArrayValueSupplier(key, defaultValue) }
    }

    /**
     * 設定値をString指定してgetするための便宜的なメソッド。
     * 未実装。
     *
     * @param key 設定値のKey情報
     * @param defaultValue サーバーで設定されたReadableValue値がない場合に返す値
     *
     * @return Drawableの設定値
     */
    suspend fun getValueForKey(key: String, defaultValue: Drawable): NautilusConfigValue {
        TODO("Not Implemented")
    }

    /**
     * 与えられたkeyから設定値を取り出す
     *
     * @param key NautilusConfigValue::ReadableValue のKey情報
     * @param constructorFun NautilusConfigValue を構築するためのコンストラクタタイプ
     *
     * @return NautilusConfigValue のインスタンス
     */
    @Suppress("unused")
    private suspend fun <T> getConfigValue(key: String, constructorFun: () -> NautilusConfigValue)
            : NautilusConfigValue = withContext(Dispatchers.IO) {

        // Switches to Dispatchers.IO, so the blocking callers above wait on IO work, and hands the
        // constructor lambda and key to getConfigValueScope.
        return@withContext getConfigValueScope(constructorFun, key)
    }
}
