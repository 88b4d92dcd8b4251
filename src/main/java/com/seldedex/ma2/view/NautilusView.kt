package com.seldedex.ma2.view

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.view.config.NautilusViewConfig

/**
 * The view helpers of the SDK. Their texts are config values, each with a default, so they serve
 * before the config module has activated.
 */
object NautilusView {
    internal val config: NautilusViewConfig by lazy { NautilusViewConfig(NautilusConfig) }
}
