/*
 * Provides the lottery UI module as a single object that registers itself with NautilusApp and
 * sets itself up once per process. NautilusApp must be initialized first, or initialization throws
 * IllegalStateException. One-time setup is guarded by an atomic flag plus a mutex: the flag is
 * checked once without the lock and again inside it. The core properties are not stored here; they
 * are read through from NautilusApp, and cId and pId come from NautilusIdentify. config is
 * lateinit and is assigned only by a successful initialize.
 */
package com.seldedex.ma2.lottery_ui

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusDeviceInfo
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.lottery_ui.config.NautilusLotteryUIConfig
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.NetworkUtil

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * くじ演出モジュールのエントリポイントを提供します。
 */
object NautilusLotteryUI : NautilusModule, NautilusCore, NautilusIdentifyModule {

    /**
     * Set to true only at the end of the locked block, so a true value means config has already
     * been assigned.
     */
    private val initialized = AtomicBoolean(false)
    override val isInitialized: AtomicBoolean
        get() = initialized

    /** 初期化マネージャ（initializeはマルチスレッドからコールされる可能性を考慮して排他制御を行う） */
    private val initializeMutex = Mutex()

    /** くじ結果ダイアログのアクションリスナ */
    internal var actionListener: NautilusLotteryPrizeActionListener? = null

    /**
     * くじ結果ダイアログのアクションリスナの設定
     * @param listener NautilusLotteryPrizeActionListener
     */
    @JvmStatic
    fun setActionListener(listener: NautilusLotteryPrizeActionListener) {
        // Overwrites any earlier listener, so only the most recent one is held.
        actionListener = listener
    }

    override val configFileName: String = "moduleapps-lottery-ui.json"

    /**
     * くじ演出モジュールの初期化処理
     */
    override suspend fun initialize() {
        // Adding Dispatchers.IO to the caller's context keeps the caller's Job as parent, so the
        // setup runs on IO as a child job. join makes initialize return only after setup has
        // finished or failed.
        CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            execInitialize()
        }.join()
    }

    private suspend fun execInitialize() {
        // NautilusAppが初期化済の場合のみ、modulesに自身を登録して初期化します。
        // 基盤のNautilusAppが初期化されていない場合はエラー
        if (!NautilusApp.initialized) throw IllegalStateException(
            NautilusLotteryUI::class.simpleName + ":NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}"
        )

        // 基盤側の管理リストにモジュール登録
        NautilusApp.modules.add(this)

        // すでに初期化済みの場合
        if (initialized.get()) {
            // This lock-free fast path runs after modules.add, so every call registers the object
            // again even when setup is skipped.
            if (LogLevel.Warn.canLogging(Plank.logLevel)) Timber.w("initialize abort:already initialized")
            return
        }

        // 初期化中なら完了まで処理を止める
        initializeMutex.withLock {
            // A second caller may have finished setup while this one waited for the lock; without
            // this check, config would be rebuilt.
            if (initialized.get()) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) Timber.w("initialize abort:already initialized(withLock)")
                return
            }

            // ネットワークログレベル設定
            NetworkUtil.setLogLevel(nautilusLogLevel)

            // configJsonの読み込み
            config = NautilusLotteryUIConfig(NautilusConfig)

            // 初期化完了をマーク
            initialized.set(true)
        }
    }

    // NautilusLotteryUIオブジェクトのライフサイクルを取得するためのダミーメソッド
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    /**
     * These callbacks are empty, so the module reacts to no lifecycle events.
     */
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onPause() {}
    override fun onResume() {}

    // NautilusCoreのプロパティ読み込み
    private val nautilusApp = NautilusApp
    /**
     * Each getter reads NautilusApp on every access, so values always reflect the current state of
     * the base.
     */
    override val applicationContext: Context
        get() = nautilusApp.applicationContext
    override val cryptographyUtil: CoreCryptographyUtil
        get() = nautilusApp.cryptographyUtil
    override val nautilusLogLevel: LogLevel
        get() = nautilusApp.nautilusLogLevel
    override var nautilusGlobalEventListener: NautilusGlobalEventListener?
        get() = nautilusApp.nautilusGlobalEventListener
        set(value) {
            // Writes through to NautilusApp, so the listener set here and the one set on the base
            // are the same value.
            nautilusApp.nautilusGlobalEventListener = value
        }
    override val nautilusConfig: NautilusAppConfig
        get() = nautilusApp.nautilusConfig
    override val nautilusDeviceInfo: NautilusDeviceInfo
        get() = nautilusApp.nautilusDeviceInfo
    override val nautilusAppInfo: NautilusAppInfo
        get() = nautilusApp.nautilusAppInfo
    override val nautilusApiKey: String
        get() = nautilusApp.nautilusApiKey
    override val shopAccountAppId: Int
        get() = nautilusApp.shopAccountAppId

    /**
     * Read from NautilusIdentify on each access; nothing is cached in this object.
     */
    override val cId: String
        get() = NautilusIdentify.cId
    override val pId: String
        get() = NautilusIdentify.pId

    /**
     * Reading this before initialize completes throws UninitializedPropertyAccessException.
     */
    internal lateinit var config: NautilusLotteryUIConfig
}
