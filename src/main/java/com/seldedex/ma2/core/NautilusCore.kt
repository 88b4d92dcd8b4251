/*
 * The values that every module reads from the running SDK: context, config, log level,
 * credentials, app and device info, and the crypto helper.
 */
package com.seldedex.ma2.core

import android.content.Context
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.logging.LogLevel

/**
 * The shared SDK context. NautilusApp implements it; the modules delegate to NautilusApp.
 */
interface NautilusCore {
    val applicationContext: Context
    val nautilusConfig: NautilusAppConfig
    val nautilusLogLevel: LogLevel
    val nautilusAppInfo: NautilusAppInfo
    val nautilusApiKey: String
    val nautilusDeviceInfo: NautilusDeviceInfo
    /**
     * The only var here, so the listener can be set or cleared after start.
     */
    var nautilusGlobalEventListener: NautilusGlobalEventListener?
    val shopAccountAppId: Int
    val cryptographyUtil: CoreCryptographyUtil
}
