package com.seldedex.ma2.config

/**
 * The last fetch of config values from the server, stored as [value] in the config status.
 */
enum class ConfigFetchStatus(val value: Int) {
    FETCH_NOT_YET(0),
    LAST_FETCH_SUCCESS(1),
    LAST_FETCH_FAILURE(2),
}
