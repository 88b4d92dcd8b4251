package com.seldedex.ma2.core

/**
 * The back end that the SDK talks to; [baasStage] is the {stage} segment of the API paths.
 */
enum class DevelopmentEnvironment(val baasStage: String) {
    SANDBOX_PRODUCTION("sandbox_production"),
    SANDBOX_STAGING("sandbox_staging"),
    PUBLIC_STAGING("staging"),
    PUBLIC_PRODUCTION("production")
}
