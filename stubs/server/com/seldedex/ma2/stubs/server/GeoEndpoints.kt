/*
 * STAND-IN (stubs/server): the geo endpoint of the stub server (see StubServer.kt). It answers the
 * municipalities of a prefecture from the "municipalities" of seed/geo.json.
 */
package com.seldedex.ma2.stubs.server

internal object GeoEndpoints : StubEndpoints {
    override fun register(server: StubServer) {
        server.post("get_municipality_list") { call ->
            val code = call.int("n_prefecture_code")?.takeIf { it in 1..47 }
                ?: call.fail(400, "E400", "unknown prefecture code: ${call.string("n_prefecture_code")}")
            val items = server.seedList("municipalities")
                .filter { (it["prefecture_code"] as Number).toInt() == code }
                .map { mapOf("municipality_id" to it["municipality_id"], "municipality_name" to it["municipality_name"]) }
            mapOf("items" to items)
        }
    }
}
