package com.seldedex.ma2.apputil

import com.seldedex.ma2.core.DevelopmentEnvironment

/**
 * The server environment the app starts with (AppSettings.defaultDevelopmentEnvironment). The
 * public production environment, as NautilusAppConfig.Builder defaults to.
 */
val defaultDeploymentEnvironment: DevelopmentEnvironment = DevelopmentEnvironment.PUBLIC_PRODUCTION
