/*
 * STAND-IN (stubs/server): user attributes and the survey of the user info API
 * (userinfo/api/UserInfoApi.kt), for the stub server. The survey is in seed/userinfo.json;
 * attributes and answers are kept in memory per personal ID (a_pid).
 */
package com.seldedex.ma2.stubs.server

import java.util.concurrent.ConcurrentHashMap

internal object UserInfoEndpoints : StubEndpoints {

    /** Request value key, flag key and answer key of each attribute. */
    private val ATTRIBUTES = listOf(
        Triple("n_gender", "b_updated_gender", "gender"),
        Triple("a_birthday", "b_updated_birthday", "birthday"),
        Triple("n_pref_id", "b_updated_pref_id", "pref_id"),
        Triple("a_municipality_id", "b_updated_municipality_id", "municipality_id"),
        Triple("a_zipcode", "b_updated_zipcode", "zipcode"),
        Triple("n_brand_id", "b_updated_brand_id", "brand_id"),
        Triple("a_manage_code", "b_updated_manage_code", "manage_code"),
        Triple("ara_opt", "b_updated_opt", "opt"),
    )

    override fun register(server: StubServer) {
        val attributes = server.state("member_attributes") { ConcurrentHashMap<String, MutableMap<String, Any?>>() }
        // pid -> (enquete id, item id) -> the answer item as sent
        val answers = server.state("enquete_answers") { ConcurrentHashMap<String, MutableMap<Pair<Long, Long>, Map<String, Any?>>>() }

        server.post("get_member_attribute") { call ->
            HashMap(attributes[pid(call)].orEmpty())
        }

        server.post("set_member_attribute") { call ->
            val stored = attributes.getOrPut(pid(call)) { ConcurrentHashMap() }
            val updates = ATTRIBUTES.filter { (_, flag, _) -> call.boolean(flag) == true }
            // ConcurrentHashMap takes no null values: a value sent as absent removes the attribute
            updates.forEach { (value, _, key) -> call.body[value]?.let { stored[key] = it } ?: stored.remove(key) }
            mapOf("updated" to updates.map { it.third })
        }

        server.post("get_enquete_data") { call ->
            val mine = answers[pid(call)].orEmpty()
            mapOf("items" to server.seedList("enquetes").map { enquete ->
                val id = enquete["enquete_manage_id"] as Long
                enquete + ("enquete" to items(enquete).map { item ->
                    val answer = mine[id to item["enquete_item_id"] as Long]
                    item + mapOf(
                        "selected_item" to answer?.get("n_selected_option_id"),
                        "selected_items" to answer?.get("an_selected_option_ids")
                    )
                })
            })
        }

        server.post("set_enquete_answer") { call ->
            val list = call.list("ara_enquete_answer_list") ?: call.fail(400, "U400", "ara_enquete_answer_list is missing")
            val checked = list.flatMap { any ->
                val answer = any as Map<*, *>
                val id = answer["n_enquete_manage_id"] as? Long
                val enquete = server.seedList("enquetes").firstOrNull { it["enquete_manage_id"] == id }
                    ?: call.fail(400, "U404", "unknown enquete $id")
                (answer["ara_items"] as? List<*>).orEmpty().map { raw ->
                    @Suppress("UNCHECKED_CAST")
                    val item = raw as Map<String, Any?>
                    val itemId = item["n_enquete_item_id"] as? Long
                    val question = items(enquete).firstOrNull { it["enquete_item_id"] == itemId }
                        ?: call.fail(400, "U404", "unknown item $itemId of enquete $id")
                    val options = (question["selection_items"] as? List<*>).orEmpty().map { (it as Map<*, *>)["id"] }
                    val chosen = listOfNotNull(item["n_selected_option_id"]) + (item["an_selected_option_ids"] as? List<*>).orEmpty()
                    if (chosen.any { it !in options }) call.fail(400, "U400", "unknown option of item $itemId")
                    (id!! to itemId!!) to item
                }
            }
            answers.getOrPut(pid(call)) { ConcurrentHashMap() }.putAll(checked)
            mapOf("answered" to checked.size)
        }
    }

    private fun pid(call: StubCall): String = call.pId ?: call.fail(400, "U400", "a_pid is missing")

    @Suppress("UNCHECKED_CAST")
    private fun items(enquete: Map<String, Any?>): List<Map<String, Any?>> =
        (enquete["enquete"] as? List<Map<String, Any?>>).orEmpty()
}
