/*
 * STAND-IN (stubs/server): the coupon endpoints of the stub server (see StubServer.kt), from the
 * seed file seed/coupon.json. The seed's coupons give their dates as days from today ("days":
 * release, close, use_start, use_end), so that the periods lie around the current date.
 *
 * - Common, private and favourite-shop coupons are the same for every member; a prize coupon is
 *   the member's only once it has been published to them (publish_prize_coupon, by the trigger
 *   that the seed names), each publication with its own exchange id.
 * - A list answers the coupons of its type: those of couponIdList when given, else those public at
 *   the check time (now when none) in the given categories; sorted by the sort keys (sort_no by
 *   default), then paged by offset and limit. A count counts the same coupons without paging.
 * - A use is refused when the coupon is not of use type 1, outside its use period, out of sheets
 *   (max_sheet), or already used by the member (one use each; per exchange for prize coupons).
 *   Using several is checked whole before any is used.
 * - Favourites and view logs are kept per member (the request's pid).
 */
package com.seldedex.ma2.stubs.server

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

internal object CouponEndpoints : StubEndpoints {
    private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

    private const val PRIZE = 4

    private val listTypes = mapOf(
        "common" to 1, "private" to 2, "favorite_shop" to 3, "prize" to PRIZE
    )

    private val sortFields = mapOf(
        "release_datetime" to "release_datetime", "close_datetime" to "close_datetime",
        "use_start_datetime" to "use_start_datetime", "use_end_datetime" to "use_end_datetime",
        "sort_no" to "sort_no"
    )

    /** A prize coupon published to a member. */
    class Exchange(val exchangeId: Int, val pId: String, val couponId: Int) {
        @Volatile var usedAt: String? = null
    }

    /** What a member has done: uses (coupon id to time) and favourites, oldest first. */
    class Member {
        val used = ConcurrentHashMap<Int, String>()
        val favourites = CopyOnWriteArrayList<Int>()
    }

    /** The view logs received, each with the member's pid. */
    fun viewLogs(server: StubServer): MutableList<Map<String, Any?>> =
        server.state("coupon_view_logs") { CopyOnWriteArrayList<Map<String, Any?>>() }

    override fun register(server: StubServer) {
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault())
        val coupons: Map<Int, Map<String, Any?>> = server.seedList("coupons").associate { seed ->
            @Suppress("UNCHECKED_CAST")
            val days = seed["days"] as Map<String, Any?>
            val record = LinkedHashMap(seed - listOf("days", "publish_trigger", "publish_code", "shop_id"))
            listOf("release", "close", "use_start", "use_end").forEach { key ->
                (days[key] as? Number)?.let { record["${key}_datetime"] = today.plusDays(it.toLong()).format(ISO) }
            }
            (seed["coupon_id"] as Number).toInt() to record
        }
        val seedOf = server.seedList("coupons").associateBy { (it["coupon_id"] as Number).toInt() }
        val useCounts = server.state("coupon_use_counts") { ConcurrentHashMap<Int, AtomicInteger>() }
        val members = server.state("coupon_members") { ConcurrentHashMap<String, Member>() }
        val exchanges = server.state("coupon_exchanges") { CopyOnWriteArrayList<Exchange>() }
        val exchangeIds = server.state("coupon_exchange_ids") { AtomicInteger(9000) }
        val lock = Any()

        fun member(call: StubCall) = members.computeIfAbsent(call.pId.orEmpty()) { Member() }
        fun typeOf(id: Int) = (coupons[id]?.get("coupon_type") as? Number)?.toInt()
        fun time(text: String?) = text?.let { ZonedDateTime.parse(it, ISO) }

        /** The coupon as the member sees it; [exchange] for a published prize coupon. */
        fun record(call: StubCall, id: Int, exchange: Exchange? = null): Map<String, Any?> {
            val member = member(call)
            return LinkedHashMap(coupons.getValue(id)).apply {
                put("use_count", useCounts[id]?.get() ?: 0)
                put("use_datetime", if (exchange != null) exchange.usedAt else member.used[id])
                put("flg_favorite", id in member.favourites)
                if (exchange != null) put("exchange_id", exchange.exchangeId)
            }
        }

        /** Every coupon of [type] (all types when null) that the member has, as records. */
        fun owned(call: StubCall, type: Int?): List<Map<String, Any?>> =
            coupons.keys.sorted().flatMap { id ->
                when {
                    type != null && typeOf(id) != type -> emptyList()
                    typeOf(id) == PRIZE -> exchanges.filter { it.pId == call.pId.orEmpty() && it.couponId == id }
                        .map { record(call, id, it) }
                    else -> listOf(record(call, id))
                }
            }

        /** The list request's coupons, filtered and sorted, not paged. */
        fun select(call: StubCall, type: Int?): List<Map<String, Any?>> {
            val ids = call.list("arn_coupon_id")?.map { (it as Number).toInt() }
            val at = time(call.string("a_check_datetime")) ?: ZonedDateTime.now()
            val categories = call.list("arn_category_id")?.map { (it as Number).toInt() }
            var items = owned(call, type).filter { item ->
                val id = (item["coupon_id"] as Number).toInt()
                if (ids != null) return@filter id in ids
                val public = !time(item["release_datetime"] as String?)!!.isAfter(at) &&
                    time(item["close_datetime"] as String?)?.isBefore(at) != true
                val inCategory = categories == null ||
                    (item["category_ids"] as? List<*>)?.any { (it as Number).toInt() in categories } == true
                public && inCategory
            }
            val keys = call.list("ara_sort")?.map { it as Map<*, *> }
                ?: listOf(mapOf("sort_key" to "sort_no", "sort_type" to "asc"))
            keys.reversed().forEach { key ->
                val field = sortFields[key["sort_key"]] ?: call.fail(400, "E400", "unknown sort key: ${key["sort_key"]}")
                val sign = if (key["sort_type"] == "desc") -1 else 1
                // a datetime sorts by its instant; a coupon without the value comes last either way
                fun value(item: Map<String, Any?>): Long? =
                    (item[field] as? String)?.let { time(it)!!.toEpochSecond() } ?: (item[field] as? Number)?.toLong()
                items = items.sortedWith { a, b ->
                    val x = value(a)
                    val y = value(b)
                    if (x == null || y == null) compareValues(x == null, y == null) else sign * x.compareTo(y)
                }
            }
            return items
        }

        fun page(call: StubCall, items: List<Map<String, Any?>>): List<Map<String, Any?>> =
            items.drop(call.int("n_offset") ?: 0).let { rest -> call.int("n_limit")?.let { rest.take(it) } ?: rest }

        fun unknown(call: StubCall, id: Any?): Nothing = call.fail(404, "E404", "no such coupon: $id")

        /** Checks that the member may use the coupon now; answers what to mark used. */
        fun checkUse(call: StubCall, target: Map<String, Any?>): () -> Unit {
            val id = (target["n_coupon_id"] as? Number)?.toInt() ?: call.fail(400, "E400", "n_coupon_id is missing")
            val type = (target["n_coupon_type"] as? Number)?.toInt()
            if (typeOf(id) == null || type != typeOf(id)) unknown(call, id)
            val now = ZonedDateTime.now()
            val coupon = coupons.getValue(id)
            val exchange = if (type == PRIZE) {
                val exchangeId = (target["n_exchange_id"] as? Number)?.toInt()
                exchanges.firstOrNull { it.exchangeId == exchangeId && it.couponId == id && it.pId == call.pId.orEmpty() }
                    ?: call.fail(404, "E404", "no such exchange: $exchangeId")
            } else null
            val member = member(call)
            when {
                (coupon["use_type"] as? Number)?.toInt() != 1 -> call.fail(400, "E400", "coupon $id is not for use")
                (if (exchange != null) exchange.usedAt else member.used[id]) != null ->
                    call.fail(409, "E409", "coupon $id is already used")
                time(coupon["use_start_datetime"] as String?)?.isAfter(now) == true ||
                    time(coupon["use_end_datetime"] as String?)?.isBefore(now) == true ->
                    call.fail(409, "E409", "coupon $id is outside its use period")
                ((coupon["max_sheet"] as? Number)?.toInt() ?: 0).let { it > 0 && (useCounts[id]?.get() ?: 0) >= it } ->
                    call.fail(409, "E409", "coupon $id has no sheets left")
            }
            return {
                val usedAt = now.format(ISO)
                if (exchange != null) exchange.usedAt = usedAt else member.used[id] = usedAt
                useCounts.computeIfAbsent(id) { AtomicInteger() }.incrementAndGet()
            }
        }

        server.post("coupon_category_list") { mapOf("items" to server.seedList("coupon_categories")) }

        server.post("coupon_list") { call -> mapOf("items" to page(call, select(call, null))) }
        listTypes.forEach { (name, type) ->
            server.post("${name}_coupon_list") { call -> mapOf("items" to page(call, select(call, type))) }
            server.post("${name}_coupon_count") { call -> mapOf("count" to select(call, type).size) }
        }

        server.post("coupon_detail") { call ->
            val id = call.int("n_coupon_id")
            owned(call, call.int("n_coupon_type")).firstOrNull { (it["coupon_id"] as Number).toInt() == id }
                ?: unknown(call, id)
        }

        server.post("favorite_coupon_list") { call ->
            val favourites = member(call).favourites.toList()
            val items = favourites.mapNotNull { id -> owned(call, typeOf(id)).firstOrNull { (it["coupon_id"] as Number).toInt() == id } }
            mapOf(
                "items" to page(call, items),
                "coupon_id_list" to favourites.map { mapOf("coupon_id" to it, "coupon_type" to typeOf(it)) }
            )
        }

        server.post("set_favorite_coupon") { call ->
            val add = call.list("arn_add_coupon_id_list")?.map { (it as Number).toInt() }.orEmpty()
            val delete = call.list("arn_del_coupon_id_list")?.map { (it as Number).toInt() }.orEmpty()
            (add + delete).firstOrNull { it !in coupons }?.let { unknown(call, it) }
            val favourites = member(call).favourites
            add.forEach { favourites.addIfAbsent(it) }
            favourites.removeAll(delete.toSet())
            emptyMap<String, Any?>()
        }

        server.post("set_coupon_view_log") { call ->
            val logs = call.list("coupon_view_log_list")?.map { it as Map<*, *> }
                ?: call.fail(400, "E400", "coupon_view_log_list is missing")
            logs.map { it["n_coupon_id"] }.firstOrNull { (it as? Number)?.toInt() !in coupons }?.let { unknown(call, it) }
            logs.forEach { log -> viewLogs(server) += log.entries.associate { (k, v) -> k.toString() to v } + ("a_pid" to call.pId) }
            emptyMap<String, Any?>()
        }

        server.post("use_coupon") { call ->
            synchronized(lock) { checkUse(call, call.body) }()
            emptyMap<String, Any?>()
        }

        server.post("use_coupon_multi") { call ->
            val targets = call.list("target_id_list")?.map {
                @Suppress("UNCHECKED_CAST")
                it as Map<String, Any?>
            }?.takeIf { it.isNotEmpty() } ?: call.fail(400, "E400", "target_id_list is empty")
            synchronized(lock) {
                if (targets.distinct().size < targets.size) call.fail(400, "E400", "a coupon is named twice")
                targets.map { checkUse(call, it) }.forEach { it() }
            }
            emptyMap<String, Any?>()
        }

        server.post("publish_prize_coupon") { call ->
            val trigger = call.int("n_publish_timing_type") ?: call.fail(400, "E400", "n_publish_timing_type is missing")
            val pId = call.pId.orEmpty()
            var candidates = seedOf.values.filter { (it["publish_trigger"] as? Number)?.toInt() == trigger }
            when (trigger) {
                2 -> candidates = candidates.filter { it["publish_code"] == call.string("a_publish_code") }
                    .ifEmpty { call.fail(404, "E404", "unknown coupon code: ${call.string("a_publish_code")}") }
                3 -> if (call.string("a_card_no").isNullOrBlank()) call.fail(400, "E400", "a_card_no is missing")
                5 -> {
                    val ids = call.list("arn_coupon_id_list")?.map { (it as Number).toInt() }.orEmpty()
                    candidates = candidates.filter { (it["coupon_id"] as Number).toInt() in ids }
                }
            }
            val published = synchronized(lock) {
                candidates.map { (it["coupon_id"] as Number).toInt() }
                    // a prize is published each time; the other triggers once to each member
                    .filter { id -> trigger == 5 || exchanges.none { it.pId == pId && it.couponId == id } }
                    .map { id -> Exchange(exchangeIds.incrementAndGet(), pId, id).also { exchanges += it } }
            }
            mapOf("items" to published.map { record(call, it.couponId, it) })
        }
    }
}
