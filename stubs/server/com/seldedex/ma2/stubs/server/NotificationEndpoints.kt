/*
 * STAND-IN (stubs/server): the push service's endpoints of the stub server (see StubServer.kt).
 * Devices, their tokens and targets, and the opened pushes are kept in memory; the push history
 * comes from seed/notification.json.
 */
package com.seldedex.ma2.stubs.server

import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

internal object NotificationEndpoints : StubEndpoints {

    /** The registered devices by device id: a_id_value, n_id_kind, a_app_token, a_pid, targets. */
    fun devices(server: StubServer) =
        server.state("push_devices") { ConcurrentHashMap<String, MutableMap<String, Any?>>() }

    /** The push-opened reports received, oldest first. */
    fun opened(server: StubServer) =
        server.state("push_opened") { java.util.Collections.synchronizedList(mutableListOf<Map<String, Any?>>()) }

    /** The push history that push_history answers from; the seed's, until a test changes it. */
    fun history(server: StubServer) =
        server.state("push_history") { java.util.Collections.synchronizedList(server.seedList("push_history").toMutableList()) }

    /** How many of the next push_history calls answer 500, as a failing server would. */
    fun historyFailures(server: StubServer) = server.state("push_history_failures") { AtomicInteger(0) }

    override fun register(server: StubServer) {
        val nextDeviceId = AtomicInteger(1000)

        server.post("push_register_device") { call ->
            val idValue = call.required("a_id_value")
            val idKind = call.int("n_id_kind") ?: call.fail(400, "101", "n_id_kind is missing")
            val deviceId = "D${nextDeviceId.incrementAndGet()}"
            devices(server)[deviceId] = mutableMapOf(
                "a_id_value" to idValue, "n_id_kind" to idKind, "a_app_token" to call.string("a_app_token"),
                "a_pid" to call.pId, "targets" to mutableListOf<Map<String, Any?>>()
            )
            mapOf("device_id" to deviceId)
        }

        server.post("push_register_token") { call ->
            val device = call.device(server)
            device["a_app_token"] = call.required("a_app_token")
            mapOf("device_id" to call.string("a_device_id"))
        }

        server.post("push_register_target") { call ->
            val device = call.device(server)
            val target = mapOf(
                "a_push_target" to call.required("a_push_target"),
                "n_push_target_type" to (call.int("n_push_target_type") ?: call.fail(400, "101", "n_push_target_type is missing"))
            )
            @Suppress("UNCHECKED_CAST")
            (device["targets"] as MutableList<Map<String, Any?>>) += target
            emptyMap<String, Any?>()
        }

        server.post("push_open") { call ->
            call.device(server)
            val pushId = call.int("n_push_id") ?: call.fail(400, "101", "n_push_id is missing")
            if (history(server).none { (it["push_id"] as? Number)?.toInt() == pushId }) {
                call.fail(404, "101", "no push $pushId")
            }
            opened(server) += call.body
            emptyMap<String, Any?>()
        }

        server.post("push_history") { call ->
            if (historyFailures(server).getAndUpdate { if (it > 0) it - 1 else 0 } > 0) {
                call.fail(500, "E500", "push history is not available")
            }
            val after = call.string("a_create_at")?.let(OffsetDateTime::parse)
            val externalOnly = call.int("n_external_push_flg") == 1
            val list = history(server).toList()
                .filter { !externalOnly || it["external"] == true }
                .filter { after == null || OffsetDateTime.parse(it["send_date"] as String).isAfter(after) }
                .sortedByDescending { OffsetDateTime.parse(it["send_date"] as String) }
            val start = (call.int("n_start") ?: 0).coerceAtLeast(0)
            val count = call.int("n_count") ?: list.size
            mapOf("push_history_list" to list.drop(start).take(count).map { it - "external" })
        }
    }

    private fun StubCall.required(key: String): String =
        string(key)?.takeIf { it.isNotBlank() } ?: fail(400, "101", "$key is missing")

    /** The device that a_device_id names; an unknown one is answered with error 906. */
    private fun StubCall.device(server: StubServer): MutableMap<String, Any?> =
        devices(server)[required("a_device_id")] ?: fail(404, "906", "unknown device ${string("a_device_id")}")
}
