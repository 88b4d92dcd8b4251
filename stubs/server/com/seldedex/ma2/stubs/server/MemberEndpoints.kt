/*
 * STAND-IN (stubs/server): member auth and registration of the app's back end (api/AyaApi.kt),
 * for the stub server. Members come from seed/member.json (card number, SHA-256 hex of the PIN and
 * of the birthday, state, member type, points); registration adds members in memory.
 */
package com.seldedex.ma2.stubs.server

internal object MemberEndpoints : StubEndpoints {

    override fun register(server: StubServer) {
        server.post("member_auth") { call ->
            val number = call.string("a_member_number").orEmpty()
            val auth = call.map("ara_member_auth_data").orEmpty()
            val pin = auth["a_pin_number"]?.toString().orEmpty()
            val birthday = auth["a_birthday"]?.toString().orEmpty()
            // an unknown number or a mismatch is answered in the normal body's error fields, which the login screen shows
            val member = members(server)[number]
                ?: return@post mapOf("error_msg" to "unknown member number", "error_code" to "M404")
            // the app sends one factor, the other empty
            val matches = when {
                pin.isNotEmpty() -> pin == member["pin_hash"]
                birthday.isNotEmpty() -> birthday == member["birthday_hash"]
                else -> false
            }
            if (!matches) mapOf("error_msg" to "PIN or birthday does not match", "error_code" to "M401")
            else mapOf("member_number" to number, "member_data" to memberData(member))
        }

        server.post("get_user_cd") { call ->
            val pin = call.map("ara_member_regist_data")?.get("a_pin_number")?.toString().orEmpty()
            if (pin.isEmpty()) call.fail(400, "M400", "a_pin_number is missing")
            val members = members(server)
            val member = synchronized(members) {
                val last = members.keys.maxByOrNull { it.toBigInteger() } ?: "2900000000000"
                val number = (last.toBigInteger() + 1.toBigInteger()).toString().padStart(last.length, '0')
                mutableMapOf<String, Any?>(
                    "member_number" to number, "pin_hash" to pin, "birthday_hash" to null,
                    "state" to 0L, "member_type" to 1L, "point_balance" to 0L
                ).also { members[number] = it }
            }
            mapOf("user_cd" to member["member_number"], "pin_cd" to pin, "member_data" to memberData(member))
        }
    }

    /** The seeded members and those registered since, by card number. */
    private fun members(server: StubServer): MutableMap<String, MutableMap<String, Any?>> =
        server.state("members") {
            java.util.concurrent.ConcurrentHashMap<String, MutableMap<String, Any?>>().apply {
                server.seedList("members").forEach { put(it["member_number"].toString(), it.toMutableMap()) }
            }
        }

    private fun memberData(member: Map<String, Any?>) = mapOf(
        "state" to member["state"], "member_type" to member["member_type"], "point_balance" to member["point_balance"]
    )
}
