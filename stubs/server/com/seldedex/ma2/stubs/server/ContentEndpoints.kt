/*
 * STAND-IN (stubs/server): the content endpoints of the stub server (see StubServer.kt), from the
 * seed file seed/content.json ("content_categories", "content_list", "content_favorite_ids").
 *
 * - The common (content_type 1), private (2) and favourite-shop (3) lists answer the contents of
 *   their type: those of arn_content_id when given, else those published now in the given
 *   categories; sorted by ara_sort (publish start, newest first, by default), then paged by
 *   n_offset and n_limit. A count counts the contents of the type published after
 *   a_last_check_datetime (all when none) and not ended.
 * - Favourites are kept per member (the request's pid), oldest first, starting from the seed's;
 *   each content carries flg_favorite for the member.
 * - View logs are kept with the member's pid under "content_view_logs".
 */
package com.seldedex.ma2.stubs.server

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal object ContentEndpoints : StubEndpoints {
    private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

    private val listTypes = mapOf("common" to 1, "private" to 2, "favorite_shop" to 3)

    private val sortFields = mapOf(
        "release_datetime" to "publish_start_datetime",
        "close_datetime" to "publish_end_datetime",
        "sort_no" to "sort_no"
    )

    /** The view logs received, each with the member's pid. */
    fun viewLogs(server: StubServer): MutableList<Map<String, Any?>> =
        server.state("content_view_logs") { CopyOnWriteArrayList<Map<String, Any?>>() }

    /** The member's favourite content ids, oldest first. */
    fun favourites(server: StubServer, pId: String): MutableList<Int> =
        server.state("content_favourites") { ConcurrentHashMap<String, MutableList<Int>>() }
            .computeIfAbsent(pId) {
                CopyOnWriteArrayList(server.seed("content_favorite_ids").let { it as List<*> }.map { (it as Number).toInt() })
            }

    override fun register(server: StubServer) {
        val contents = server.seedList("content_list").associateBy { (it["content_id"] as Number).toInt() }

        fun time(text: Any?) = (text as? String)?.let { ZonedDateTime.parse(it, ISO) }
        fun ids(call: StubCall, key: String) = call.list(key)?.map { (it as Number).toInt() }
        fun typeOf(content: Map<String, Any?>) = (content["content_type"] as Number).toInt()

        fun published(content: Map<String, Any?>, at: ZonedDateTime) =
            !time(content["publish_start_datetime"])!!.isAfter(at) &&
                time(content["publish_end_datetime"])?.isBefore(at) != true

        fun record(call: StubCall, content: Map<String, Any?>) = LinkedHashMap(content).apply {
            put("flg_favorite", (content["content_id"] as Number).toInt() in favourites(server, call.pId.orEmpty()))
        }

        listTypes.forEach { (name, type) ->
            server.post("${name}_content_list") { call ->
                if (call.pId.isNullOrBlank()) call.fail(400, "E400", "a_pid is missing")
                val wanted = ids(call, "arn_content_id")
                val categories = ids(call, "arn_category_id")
                val now = ZonedDateTime.now()
                var items = contents.values.filter { content ->
                    typeOf(content) == type && if (wanted != null) {
                        (content["content_id"] as Number).toInt() in wanted
                    } else {
                        published(content, now) && (categories == null ||
                            (content["category_ids"] as List<*>).any { (it as Number).toInt() in categories })
                    }
                }
                val keys = call.list("ara_sort")?.map { it as Map<*, *> }
                    ?: listOf(mapOf("sort_key" to "release_datetime", "sort_type" to "desc"))
                keys.reversed().forEach { key ->
                    val field = sortFields[key["sort_key"]] ?: call.fail(400, "E400", "unknown sort key: ${key["sort_key"]}")
                    val sign = if (key["sort_type"] == "desc") -1 else 1
                    // a content without the value comes last either way
                    items = items.sortedWith(compareBy(nullsLast<Long>()) { content: Map<String, Any?> ->
                        val value = if (field == "sort_no") (content[field] as? Number)?.toLong()
                            else time(content[field])?.toEpochSecond()
                        value?.times(sign)
                    })
                }
                val offset = call.int("n_offset") ?: 0
                val limit = call.int("n_limit") ?: items.size
                mapOf("items" to items.drop(offset).take(limit).map { record(call, it) })
            }
            server.post("${name}_content_count") { call ->
                val since = time(call.string("a_last_check_datetime"))
                val now = ZonedDateTime.now()
                mapOf("count" to contents.values.count { content ->
                    typeOf(content) == type && published(content, now) &&
                        (since == null || time(content["publish_start_datetime"])!!.isAfter(since))
                })
            }
        }

        server.post("content_category_list") { _ ->
            mapOf("items" to server.seedList("content_categories")
                .sortedWith(compareBy({ (it["hierarchy"] as Number).toInt() }, { (it["sort_no"] as Number).toInt() })))
        }

        server.post("favorite_content_list") { call ->
            if (call.pId.isNullOrBlank()) call.fail(400, "E400", "a_pid is missing")
            mapOf("content_id_list" to favourites(server, call.pId!!).mapNotNull { id ->
                contents[id]?.let { mapOf("content_id" to id, "content_type" to typeOf(it)) }
            })
        }

        // Adds and removes in one call; an unknown content id refuses the whole call.
        server.post("set_favorite_content") { call ->
            if (call.pId.isNullOrBlank()) call.fail(400, "E400", "a_pid is missing")
            val add = ids(call, "arn_add_content_id_list").orEmpty()
            val remove = ids(call, "arn_del_content_id_list").orEmpty()
            (add + remove).firstOrNull { it !in contents }?.let { call.fail(404, "E404", "no content $it") }
            val list = favourites(server, call.pId!!)
            synchronized(list) {
                list.removeAll(remove.toSet())
                add.filter { it !in list }.forEach { list.add(it) }
            }
            emptyMap<String, Any?>()
        }

        // n_view_type 1 = the detail was shown, 2 = a link of its text was tapped.
        server.post("set_content_view_log") { call ->
            val logs = call.list("content_view_log_list")?.map { it as Map<*, *> }
                ?: call.fail(400, "E400", "content_view_log_list is missing")
            logs.forEach { log ->
                val id = (log["n_content_id"] as? Number)?.toInt()
                if (id !in contents) call.fail(404, "E404", "no content $id")
                if ((log["n_view_type"] as? Number)?.toInt() !in setOf(1, 2)) call.fail(400, "E400", "n_view_type must be 1 or 2")
                if ((log["a_view_datetime"] as? String).isNullOrBlank()) call.fail(400, "E400", "a_view_datetime is missing")
            }
            logs.forEach { log ->
                viewLogs(server).add(mapOf(
                    "content_id" to (log["n_content_id"] as Number).toInt(),
                    "view_type" to (log["n_view_type"] as Number).toInt(),
                    "pid" to call.pId
                ))
            }
            emptyMap<String, Any?>()
        }
    }
}
