/*
 * STAND-IN (stubs/server): the lottery back end's endpoints of the stub server (see StubServer.kt),
 * from the lotteries of seed/lottery.json. Each lottery has a prize table of ranks with weights;
 * a draw picks a rank by weight and is kept in memory per pId, and a lottery may be drawn again
 * only when it repeats and its interval has passed since the member's last draw.
 */
package com.seldedex.ma2.stubs.server

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.random.Random

internal object LotteryEndpoints : StubEndpoints {

    /** One draw of a member: the rank (0 is a miss) and the prize of that rank, if any. */
    class Draw(val lotteryId: Int, val pId: String, val rank: Int, val prize: Map<String, Any?>?, val at: ZonedDateTime)

    private val iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

    private fun time(value: Any?): ZonedDateTime? = (value as? String)?.let { ZonedDateTime.parse(it, iso) }

    private fun StubServer.drawList(): MutableList<Draw> = state("lottery_draws") { java.util.Collections.synchronizedList(mutableListOf<Draw>()) }

    /** Every draw that [server] has made, oldest first. */
    fun draws(server: StubServer): List<Draw> = server.drawList()

    /** The member's last draw of [lottery], when it still counts: always for a lottery that does not repeat, else within its interval. */
    private fun StubServer.currentDraw(lottery: Map<String, Any?>, pId: String?, now: ZonedDateTime): Draw? {
        val id = (lottery["lottery_id"] as Number).toInt()
        val last = drawList().filter { it.lotteryId == id && it.pId == pId }.maxByOrNull { it.at } ?: return null
        if (lottery["flg_repeat"] != true) return last
        val hours = (lottery["interval_hours"] as? Number)?.toLong() ?: 24
        return last.takeIf { it.at.plusHours(hours).isAfter(now) }
    }

    private fun isOpen(lottery: Map<String, Any?>, now: ZonedDateTime): Boolean =
        time(lottery["publish_start_datetime"])?.isAfter(now) != true &&
            time(lottery["publish_end_datetime"])?.isBefore(now) != true

    private fun StubCall.openLottery(now: ZonedDateTime): Map<String, Any?> {
        val id = int("n_lottery_id") ?: fail(400, "E400", "n_lottery_id is missing")
        return server.seedList("lotteries").firstOrNull { (it["lottery_id"] as Number).toInt() == id && isOpen(it, now) }
            ?: fail(404, "E404", "no open lottery $id")
    }

    private fun item(lottery: Map<String, Any?>, completed: Boolean): Map<String, Any?> =
        lottery.filterKeys { it != "prizes" && it != "interval_hours" } + ("flg_lottery_completed" to completed)

    private fun Draw.answer(): Map<String, Any?> = mapOf("rank" to rank, "prize_data" to prize)

    override fun register(server: StubServer) {
        // Open lotteries (or only n_lottery_id); n_flg_ignore_ending_lottery=1 leaves out those the member has completed.
        server.post("get_lottery_list") { call ->
            val now = ZonedDateTime.now()
            val id = call.int("n_lottery_id")
            val items = server.seedList("lotteries")
                .filter { isOpen(it, now) && (id == null || (it["lottery_id"] as Number).toInt() == id) }
                .map { item(it, server.currentDraw(it, call.pId, now) != null) }
                .filter { call.int("n_flg_ignore_ending_lottery") != 1 || it["flg_lottery_completed"] != true }
            mapOf("items" to items)
        }
        // The number of open lotteries, only those published after a_check_datetime when given.
        server.post("get_lottery_count") { call ->
            val now = ZonedDateTime.now()
            val since = time(call.string("a_check_datetime"))
            val count = server.seedList("lotteries").count { lottery ->
                isOpen(lottery, now) &&
                    (since == null || time(lottery["publish_start_datetime"])?.isAfter(since) == true) &&
                    (call.int("n_flg_ignore_ending_lottery") != 1 || server.currentDraw(lottery, call.pId, now) == null)
            }
            mapOf("count" to count)
        }
        // check_result false: already drawn within the interval, with that earlier result.
        server.post("check_lottery_interval") { call ->
            val now = ZonedDateTime.now()
            val draw = server.currentDraw(call.openLottery(now), call.pId, now)
            if (draw == null) mapOf("check_result" to true) else mapOf("check_result" to false) + draw.answer()
        }
        // Draws a rank from the prize table by weight and records it.
        server.post("execute_lottery") { call ->
            val now = ZonedDateTime.now()
            val pId = call.pId ?: call.fail(400, "E400", "a_pid is missing")
            val lottery = call.openLottery(now)
            if (server.currentDraw(lottery, pId, now) != null) call.fail(409, "E409", "already drawn within the interval")
            @Suppress("UNCHECKED_CAST")
            val prizes = (lottery["prizes"] as? List<Map<String, Any?>>).orEmpty()
            var pick = Random.nextLong(prizes.sumOf { (it["weight"] as Number).toLong() }.coerceAtLeast(1))
            val won = prizes.firstOrNull { prize -> (pick - (prize["weight"] as Number).toLong()).also { pick = it } < 0 }
            val draw = Draw(
                lotteryId = (lottery["lottery_id"] as Number).toInt(),
                pId = pId,
                rank = (won?.get("rank") as? Number)?.toInt() ?: 0,
                prize = won?.get("prize_data") as? Map<String, Any?>,
                at = now
            )
            server.drawList() += draw
            draw.answer()
        }
    }
}
