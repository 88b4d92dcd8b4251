/*
 * STAND-IN (stubs/server): the app version check of the app setting server
 * (appversioning/api/AppSettingApi.kt), for the stub server. The versions are in
 * seed/appversion.json; a test may change them in the state "app_version".
 */
package com.seldedex.ma2.stubs.server

internal object AppVersionEndpoints : StubEndpoints {

    override fun register(server: StubServer) {
        server.post("check_app_version") { call ->
            val appVersion = call.string("a_app_version") ?: call.fail(400, "V400", "a_app_version is missing")
            val versions = versions(server)
            mapOf(
                "is_update_required" to (compare(appVersion, versions["minimum_version"].toString()) < 0),
                "is_update_available" to (compare(appVersion, versions["latest_version"].toString()) < 0)
            )
        }
    }

    /** The minimum and latest versions; below the minimum an update is required. */
    @Suppress("UNCHECKED_CAST")
    fun versions(server: StubServer): MutableMap<String, Any?> =
        server.state("app_version") { (server.seed("app_version") as Map<String, Any?>).toMutableMap() }

    /** Compares dotted versions part by part as numbers ("1.10.0" > "1.9.2"). */
    private fun compare(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
