package com.seldedex.ma2.config.repository

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusModule

internal object ConfigValueRepositoryFactory {

    /**
     * The app's default values in the assets, in the same format as a module's file.
     */
    const val APP_CONFIG_FILE_NAME = "moduleapps-app.json"

    /** The values stored in the database "config_database". */
    fun buildDBRepository(app: NautilusApp): ConfigValueRepository = DatabaseConfigValueRepository(app)

    /** The app's default values. */
    fun buildAppRepository(app: NautilusApp): ConfigValueRepository =
        LocalConfigValueRepository(app, object : NautilusModule by NautilusConfig {
            override val configFileName: String = APP_CONFIG_FILE_NAME
        })

    /** The default values of [module], or null when it names no config file. */
    fun buildSdkRepository(app: NautilusApp, module: NautilusModule): ConfigValueRepository? =
        module.configFileName?.let { LocalConfigValueRepository(app, module) }
}
