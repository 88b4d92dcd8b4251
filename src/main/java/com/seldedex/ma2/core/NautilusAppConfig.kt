/*
 * Settings that stay fixed once built. The Builder takes the date-time library up front and lets
 * the environment be chosen before build.
 */
package com.seldedex.ma2.core

import com.seldedex.ma2.core.datetime.DatetimeUtil

/**
 * Settings the app hands to NautilusApp.initialize.
 */
class NautilusAppConfig private constructor(
    val environment: DevelopmentEnvironment,
    val datetimeUtil: DatetimeUtil
) {
    class Builder(private val datetimeUtil: DatetimeUtil) {
        /**
         * Production unless setEnvironment is called before build.
         */
        private var environment = DevelopmentEnvironment.PUBLIC_PRODUCTION

        fun setEnvironment(environment: DevelopmentEnvironment): Builder = apply { this.environment = environment }

        fun build() = NautilusAppConfig(environment, datetimeUtil)
    }
}
