/*
 * STAND-IN (stubs/server): the in-app message endpoints of the stub back end. Messages come from
 * seed/messaging.json ("in_app_messages"); the display and tap logs are kept in memory under
 * "inapp_message_logs".
 */
package com.seldedex.ma2.stubs.server

import java.time.OffsetDateTime

internal object MessagingEndpoints : StubEndpoints {
    override fun register(server: StubServer) {
        // The member's messages whose period has not ended.
        server.post("get_inapp_message") { call ->
            if (call.pId.isNullOrBlank()) call.fail(400, "101", "a_pid is missing")
            val now = OffsetDateTime.now()
            val messages = server.seedList("in_app_messages").filter { message ->
                (message["end_date"] as? String)?.let { OffsetDateTime.parse(it).isAfter(now) } ?: true
            }
            mapOf("result" to mapOf("in_app_message_list" to messages))
        }
        // n_log_type 1 = shown, 2 = tapped, of a message that exists.
        server.post("register_inapp_message_log") { call ->
            val logType = call.int("n_log_type")
            val messageId = call.int("n_message_id")
            if (logType != 1 && logType != 2) call.fail(400, "E400", "n_log_type must be 1 or 2")
            if (call.string("a_application_key").isNullOrBlank()) call.fail(400, "E400", "a_application_key is missing")
            if (server.seedList("in_app_messages").none { (it["message_id"] as? Number)?.toInt() == messageId }) {
                call.fail(404, "E404", "no in-app message $messageId")
            }
            server.state("inapp_message_logs") { java.util.Collections.synchronizedList(mutableListOf<Map<String, Any?>>()) }
                .add(mapOf("message_id" to messageId, "log_type" to logType, "pid" to call.pId))
            emptyMap<String, Any?>()
        }
    }
}
