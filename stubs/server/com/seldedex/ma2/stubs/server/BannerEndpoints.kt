/*
 * STAND-IN (stubs/server): the banner endpoints of the stub server (see StubServer.kt). Categories
 * and banners come from seed/banner.json ("banner_categories", "banners"); the display and tap logs
 * are kept in memory under "banner_action_logs".
 */
package com.seldedex.ma2.stubs.server

import java.time.OffsetDateTime

internal object BannerEndpoints : StubEndpoints {
    override fun register(server: StubServer) {
        server.post("banner_category_list") { call ->
            if (call.pId.isNullOrBlank()) call.fail(400, "E400", "a_pid is missing")
            mapOf("items" to server.seedList("banner_categories"))
        }
        // The banners of a category (0 = every category) that are published now, by sort_no.
        server.post("banner_list") { call ->
            val categoryId = call.int("n_category_id") ?: call.fail(400, "E400", "n_category_id is missing")
            if (categoryId != 0 && server.seedList("banner_categories").none { (it["category_id"] as Number).toInt() == categoryId }) {
                call.fail(404, "E404", "no banner category $categoryId")
            }
            val now = OffsetDateTime.now()
            val items = server.seedList("banners").filter { banner ->
                (categoryId == 0 || (banner["category_id"] as Number).toInt() == categoryId) &&
                    !OffsetDateTime.parse(banner["publish_start_datetime"] as String).isAfter(now) &&
                    OffsetDateTime.parse(banner["publish_end_datetime"] as String).isAfter(now)
            }.sortedBy { (it["sort_no"] as Number).toInt() }
            mapOf("items" to items)
        }
        // n_action_type 1 = shown, 2 = tapped, of banners that exist.
        server.post("set_banner_action_log") { call ->
            val logs = call.list("ara_banner_action_log")?.filterIsInstance<Map<String, Any?>>()
                ?: call.fail(400, "E400", "ara_banner_action_log is missing")
            val bannerIds = server.seedList("banners").map { (it["banner_id"] as Number).toInt() }.toSet()
            logs.forEach { log ->
                val bannerId = (log["n_banner_id"] as? Number)?.toInt()
                if (bannerId !in bannerIds) call.fail(404, "E404", "no banner $bannerId")
                if ((log["n_action_type"] as? Number)?.toInt() !in setOf(1, 2)) call.fail(400, "E400", "n_action_type must be 1 or 2")
                if ((log["a_timestamp"] as? String).isNullOrBlank()) call.fail(400, "E400", "a_timestamp is missing")
            }
            server.state("banner_action_logs") { java.util.Collections.synchronizedList(mutableListOf<Map<String, Any?>>()) }
                .addAll(logs.map { it + ("pid" to call.pId) })
            emptyMap<String, Any?>()
        }
    }
}
