/*
 * STAND-IN (stubs/server): the shop API of the stub server (shop/api/ShopApi.kt). Seed data:
 * stubs/server/seed/shop.json ("shops" with their prefecture and municipality, "shop_search_tags").
 * State: each member's (pid's) favourite shops with the order they were added in.
 */
package com.seldedex.ma2.stubs.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal object ShopEndpoints : StubEndpoints {

    /** Fields of the seed's shops that the API does not send. */
    private val SEED_ONLY_FIELDS = setOf("pref_id", "municipality_id")

    override fun register(server: StubServer) {
        val favourites = server.state("shop_favourites") { ConcurrentHashMap<String, MutableMap<Int, Long>>() }
        val addedCount = server.state("shop_favourite_sequence") { AtomicLong() }

        fun shops() = server.seedList("shops")
        fun Map<String, Any?>.id() = (this["shop_id"] as Number).toInt()
        fun favouritesOf(call: StubCall) = favourites.getOrPut(call.pId.orEmpty()) { java.util.LinkedHashMap() }

        /** A shop as the API sends it: distance from the current position, the member's flag. */
        fun record(shop: Map<String, Any?>, call: StubCall): Map<String, Any?> {
            val current = point(call.string("a_current_lat"), call.string("a_current_lon"))
            return shop.filterKeys { it !in SEED_ONLY_FIELDS } + mapOf(
                "distance" to current?.let { distance(it, shop.point()) },
                "flg_favorite" to (shop.id() in favouritesOf(call)),
            )
        }

        /** The shops within n_range metres of (a_lat, a_lon), nearest first; all shops without a centre. */
        fun around(call: StubCall, candidates: List<Map<String, Any?>>): List<Map<String, Any?>> {
            val centre = point(call.string("a_lat"), call.string("a_lon")) ?: return candidates
            val range = call.int("n_range")
            return candidates
                .map { it to distance(centre, it.point()) }
                .filter { (_, metres) -> range == null || metres <= range }
                .sortedBy { (_, metres) -> metres }
                .map { (shop, _) -> shop }
        }

        // 地点周辺の店舗一覧取得: within the range, nearest first, then n_offset and n_limit.
        server.post("shop_list") { call ->
            if (point(call.string("a_lat"), call.string("a_lon")) == null || call.int("n_range") == null) {
                call.fail(400, "E400", "a_lat, a_lon and n_range are required")
            }
            val found = around(call, shops()).drop(call.int("n_offset") ?: 0)
            val page = call.int("n_limit")?.let { found.take(it) } ?: found
            mapOf("items" to page.map { record(it, call) })
        }

        // 店舗検索: every filter given must match; tags are a list of OR-groups joined with AND.
        server.post("find_shop") { call ->
            val prefectures = call.ints("arn_pref_id_list")
            val businesses = call.ints("arn_business_id_list")
            val municipalities = call.ints("arn_municipality_id_list")
            val word = call.string("zh_shop_name")?.takeIf { it.isNotBlank() }
            val tagGroups = call.list("arn_shop_search_tag_id_list")?.map { group ->
                (group as List<*>).map { (it as Number).toInt() }
            }
            val shopIds = call.ints("arn_shop_id_list")
            val codes = call.list("ara_client_shop_cd_list")?.map { it.toString() }
            val matched = shops().filter { shop ->
                val tags = (shop["shop_search_tag_id_list"] as? List<*>).orEmpty().map { (it as Number).toInt() }
                (prefectures == null || (shop["pref_id"] as Number).toInt() in prefectures) &&
                    (businesses == null || (shop["business_id"] as? Number)?.toInt() in businesses) &&
                    (municipalities == null || (shop["municipality_id"] as Number).toInt() in municipalities) &&
                    (word == null || shop["shop_name"].toString().contains(word)) &&
                    (tagGroups == null || tagGroups.all { group -> group.any { it in tags } }) &&
                    // ids and client shop codes name shops together: a shop named by either is found
                    ((shopIds == null && codes == null) ||
                        shop.id() in shopIds.orEmpty() || shop["client_shop_cd"] in codes.orEmpty())
            }
            mapOf("items" to around(call, matched).map { record(it, call) })
        }

        // 店舗詳細取得: by n_shop_id or by a_client_shop_cd.
        server.post("shop_detail") { call ->
            val shopId = call.int("n_shop_id")
            val code = call.string("a_client_shop_cd")
            val shop = shops().firstOrNull {
                (shopId != null && it.id() == shopId) || (code != null && it["client_shop_cd"] == code)
            } ?: call.fail(404, "E404", "no shop ${shopId ?: code}")
            record(shop, call)
        }

        // 店舗検索タグ一覧取得
        server.post("shop_search_tag_list") { _ ->
            mapOf("items" to server.seedList("shop_search_tags"))
        }

        // お気に入り店舗一覧取得: in the order they were added, or newest first.
        server.post("favorite_shop_list") { call ->
            val added = favouritesOf(call).entries.sortedBy { it.value }.map { it.key }
            val ordered = when (val order = call.string("a_sort_order")) {
                null, "regist_datetime_asc" -> added
                "regist_datetime_desc" -> added.reversed()
                else -> call.fail(400, "E400", "unknown a_sort_order $order")
            }
            val byId = shops().associateBy { it.id() }
            mapOf("items" to ordered.map { mapOf("shop_id" to it, "client_shop_cd" to byId[it]?.get("client_shop_cd")) })
        }

        // お気に入り店舗登録: adds (in list order) and removes; a shop that does not exist is refused.
        server.post("set_favorite_shop") { call ->
            val add = call.ints("arn_add_shop_id_list").orEmpty()
            val known = shops().map { it.id() }.toSet()
            add.firstOrNull { it !in known }?.let { call.fail(400, "E400", "no shop $it") }
            val mine = favouritesOf(call)
            synchronized(mine) {
                add.forEach { mine.putIfAbsent(it, addedCount.incrementAndGet()) }
                call.ints("arn_del_shop_id_list").orEmpty().forEach { mine.remove(it) }
            }
            emptyMap<String, Any?>()
        }
    }

    private fun StubCall.ints(key: String): List<Int>? = list(key)?.map { (it as Number).toInt() }

    private fun Map<String, Any?>.point(): Pair<Double, Double> =
        point(this["shop_latitude"]?.toString(), this["shop_longitude"]?.toString())!!

    private fun point(latitude: String?, longitude: String?): Pair<Double, Double>? {
        val lat = latitude?.toDoubleOrNull() ?: return null
        val lon = longitude?.toDoubleOrNull() ?: return null
        return lat to lon
    }

    /** Great-circle distance in metres. */
    private fun distance(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val (lat1, lon1) = a.first.toRadians() to a.second.toRadians()
        val (lat2, lon2) = b.first.toRadians() to b.second.toRadians()
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lon2 - lon1) / 2).pow(2)
        return 2 * 6_371_000.0 * asin(sqrt(h))
    }

    private fun Double.toRadians() = Math.toRadians(this)
}
