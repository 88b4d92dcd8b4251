/*
 * STAND-IN (stubs/server): the server time check of the stub back end. It answers time_check with
 * the stub's own clock, "yyyyMMddHHmmss" in the zone of the machine it runs on, moved by
 * [clockOffsetSeconds] (0 unless a test sets it).
 */
package com.seldedex.ma2.stubs.server

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicLong

internal object ServerTimeEndpoints : StubEndpoints {
    private val PATTERN = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")

    /** How far the stub's clock is ahead of the machine's, in seconds. */
    fun clockOffsetSeconds(server: StubServer): AtomicLong = server.state("server_time_offset") { AtomicLong() }

    override fun register(server: StubServer) {
        // POST /api/{stage}/{version}/time_check, no body
        server.post("time_check") {
            mapOf("date" to LocalDateTime.now().plusSeconds(clockOffsetSeconds(server).get()).format(PATTERN))
        }
    }
}
