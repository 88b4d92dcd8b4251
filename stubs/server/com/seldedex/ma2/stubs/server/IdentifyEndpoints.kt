/*
 * STAND-IN (stubs/server): the identify endpoints of the stub server (see StubServer.kt).
 * get_pid issues a pId and a cId to an install that sends none and confirms the ones it sends;
 * set_manage_code links a manage code to a pId and answers the pId the code belongs to.
 */
package com.seldedex.ma2.stubs.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

internal object IdentifyEndpoints : StubEndpoints {
    override fun register(server: StubServer) {
        val counter = server.state("identify_counter") { AtomicInteger() }
        val issuedPIds = server.state("identify_pids") { ConcurrentHashMap.newKeySet<String>() }
        // manage code -> pId, and pId -> the user's external id
        val manageCodes = server.state("identify_manage_codes") { ConcurrentHashMap<String, String>() }
        val userIds = server.state("identify_user_ids") { ConcurrentHashMap<String, String>() }

        server.post("get_pid") { call ->
            val pId = call.pId?.takeIf { it.isNotBlank() } ?: "pid-%06d".format(counter.incrementAndGet())
            val cId = call.cId?.takeIf { it.isNotBlank() } ?: "cid-%06d".format(counter.incrementAndGet())
            issuedPIds += pId
            mapOf("pid" to pId, "cid" to cId)
        }

        server.post("set_manage_code") { call ->
            val pId = call.pId?.takeIf { it in issuedPIds } ?: call.fail(404, "E404", "unknown pid")
            val manageCode = call.string("a_manage_code")?.takeIf { it.isNotBlank() }
                ?: call.fail(400, "E400", "a_manage_code is empty")
            val owner = manageCodes.putIfAbsent(manageCode, pId) ?: pId
            call.string("a_user_id")?.let { userIds[owner] = it }
            mapOf("pid" to owner, "result" to true)
        }
    }
}
