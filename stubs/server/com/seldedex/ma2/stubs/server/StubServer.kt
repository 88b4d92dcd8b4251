/*
 * STAND-IN (stubs/server): the test-side stub of the app's back end. The real servers
 * can't be had here, so this small HTTP server (JDK com.sun.net.httpserver + Moshi) answers the
 * API clients on a free 127.0.0.1 port, from the seed data in stubs/server/seed/ and the state it
 * keeps in memory. It is compiled with the test sources only.
 *
 * How a test starts it:
 *
 *     val server = StubServer.start()   // free port; sets the system property ma2.api.server
 *     ...                               // NetworkUtil.okHttpClient() now sends every request here
 *     server.stop()                     // clears ma2.api.server again
 *
 * How a module adds its endpoints (one file per module, in this package):
 *
 *     internal object ShopEndpoints : StubEndpoints {
 *         override fun register(server: StubServer) {
 *             // POST /api/{stage}/{version}/find_shop with the JSON envelope
 *             server.post("find_shop") { call ->
 *                 val shops = server.seedList("shops")               // from seed/shop.json
 *                 val favourites = server.state("favourite_shops") { mutableSetOf<Int>() }
 *                 if (call.int("n_shop_id") == null) call.fail(400, "E400", "n_shop_id is missing")
 *                 mapOf("items" to shops)   // "date" and "pid" are added when absent
 *             }
 *         }
 *     }
 *
 * then add the object to [StubServer.endpointSets] below (one line each). Its seed data goes in
 * its own file stubs/server/seed/<module>.json, a JSON object whose top-level keys are read with
 * [StubServer.seed] / [StubServer.seedList] (keys must not repeat across files). Image URLs in the
 * data (any host; paths ending in .png/.jpg/.jpeg/.gif/.webp) are answered with a placeholder PNG.
 *
 * A handler answers from its input: it reads the request envelope ([StubCall.body], with
 * a_app_version, n_device_type, a_app_locale, a_os_version, n_shop_account_app_id, a_cid, a_pid)
 * and returns a Map (or any Moshi-writable value). [StubCall.fail] answers the error body
 * `{date, error_msg, error_code, pid}` with a non-2xx status, which the clients turn into
 * MaBaasApiInvalidStatusCodeException. An unknown operation gets 404 with that body.
 */
package com.seldedex.ma2.stubs.server

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater

/** A module's set of endpoints; see the top of this file. */
interface StubEndpoints {
    fun register(server: StubServer)
}

/** Thrown by a handler (through [StubCall.fail]) to answer the error body with [status]. */
class StubError(val status: Int, val errorCode: String, message: String) : RuntimeException(message)

/** One `POST /api/{stage}/{version}/{operation}` request. */
class StubCall(
    val server: StubServer,
    val stage: String,
    val version: String,
    val operation: String,
    val headers: Headers,
    val body: Map<String, Any?>,
) {
    val pId: String? get() = body["a_pid"] as? String
    val cId: String? get() = body["a_cid"] as? String
    val shopAccountAppId: Int? get() = int("n_shop_account_app_id")

    fun string(key: String): String? = body[key]?.toString()
    fun int(key: String): Int? = (body[key] as? Number)?.toInt()
    fun long(key: String): Long? = (body[key] as? Number)?.toLong()
    fun boolean(key: String): Boolean? = body[key] as? Boolean

    @Suppress("UNCHECKED_CAST")
    fun list(key: String): List<Any?>? = body[key] as? List<Any?>

    @Suppress("UNCHECKED_CAST")
    fun map(key: String): Map<String, Any?>? = body[key] as? Map<String, Any?>

    fun fail(status: Int, errorCode: String, message: String): Nothing =
        throw StubError(status, errorCode, message)
}

class StubServer private constructor(seedDir: File) {

    companion object {
        const val API_SERVER_PROPERTY = "ma2.api.server"

        /** Where the seed files are; the tests and the start command run from the project root. */
        val defaultSeedDir: File
            get() = File(System.getProperty("ma2.stub.seed") ?: "stubs/server/seed")

        /** Every module's endpoints, registered at start (one line each). */
        private val endpointSets: List<StubEndpoints> = listOf(
            MemberEndpoints,
            AppVersionEndpoints,
            UserInfoEndpoints,
            IdentifyEndpoints,
            GeoEndpoints,
            ViewEndpoints,
            ServerTimeEndpoints,
            LotteryEndpoints,
            MessagingEndpoints,
            CouponEndpoints,
            ShopEndpoints,
            NotificationEndpoints,
            BannerEndpoints,
            ContentEndpoints,
        )

        /**
         * Starts a server on a free 127.0.0.1 port and points the app at it (ma2.api.server).
         */
        fun start(seedDir: File = defaultSeedDir): StubServer = StubServer(seedDir).also { it.open() }

        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

        fun now(): String = ZonedDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(ISO)
    }

    val moshi: Moshi = Moshi.Builder().build()
    private val jsonAdapter = moshi.adapter<Any>(Any::class.java)
    private val mapAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )

    /** The seed data: the top-level keys of every file in the seed folder. */
    val seed: Map<String, Any?> = loadSeed(seedDir)

    private val state = ConcurrentHashMap<String, Any>()
    private val handlers = ConcurrentHashMap<String, (StubCall) -> Any?>()
    private lateinit var httpServer: HttpServer
    private lateinit var executor: ExecutorService

    val port: Int get() = httpServer.address.port
    val url: String get() = "http://127.0.0.1:$port"

    /** Every POST received, as (operation, body), oldest first. */
    val received: MutableList<Pair<String, Map<String, Any?>>> = java.util.Collections.synchronizedList(mutableListOf())

    fun seed(key: String): Any? = seed[key]

    @Suppress("UNCHECKED_CAST")
    fun seedList(key: String): List<Map<String, Any?>> = (seed[key] as? List<Map<String, Any?>>).orEmpty()

    /** The in-memory state under [key], made by [init] on first use. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> state(key: String, init: () -> T): T = state.computeIfAbsent(key) { init() } as T

    private val pages = ConcurrentHashMap<String, (Map<String, String>) -> String>()

    /** Answers `GET [path]` with the HTML that [html] makes from the query parameters. */
    fun page(path: String, html: (Map<String, String>) -> String) {
        pages[path] = html
    }

    /** Answers `POST /api/{stage}/{version}/[operation]`. */
    fun post(operation: String, handler: (StubCall) -> Any?) {
        handlers[operation] = handler
    }

    fun stop() {
        httpServer.stop(0)
        executor.shutdownNow()
        if (System.getProperty(API_SERVER_PROPERTY) == url) System.clearProperty(API_SERVER_PROPERTY)
    }

    private fun open() {
        endpointSets.forEach { it.register(this) }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                try {
                    dispatch(exchange)
                } finally {
                    exchange.close()
                }
            }
            setExecutor(executor)
            start()
        }
        System.setProperty(API_SERVER_PROPERTY, url)
    }

    private fun loadSeed(dir: File): Map<String, Any?> {
        val merged = LinkedHashMap<String, Any?>()
        dir.listFiles { f -> f.name.endsWith(".json") }?.sortedBy { it.name }?.forEach { file ->
            mapAdapter.fromJson(file.readText())?.forEach { (k, v) ->
                check(k !in merged) { "seed key $k is in two files" }
                merged[k] = normalize(v)
            }
        }
        return merged
    }

    /** JSON numbers are read as Double: whole ones become Long, so that they print as integers. */
    private fun normalize(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0 && Math.abs(value) < 1e15) value.toLong() else value
        is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to normalize(v) }
        is List<*> -> value.map { normalize(it) }
        else -> value
    }

    private fun dispatch(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val segments = path.trim('/').split('/')
        when {
            exchange.requestMethod == "GET" && path.substringAfterLast('.').lowercase() in IMAGE_TYPES ->
                send(exchange, 200, "image/png", placeholderPng(path))
            exchange.requestMethod == "GET" && pages.containsKey(path) -> {
                val query = exchange.requestURI.query.orEmpty().split('&').filter { '=' in it }
                    .associate { it.substringBefore('=') to it.substringAfter('=') }
                send(exchange, 200, "text/html; charset=utf-8", pages.getValue(path)(query).toByteArray())
            }
            exchange.requestMethod == "POST" && segments.size == 4 && segments[0] == "api" ->
                answer(exchange, segments[1], segments[2], segments[3])
            else -> sendError(exchange, 404, "E404", "no such path: $path", null)
        }
    }

    private fun answer(exchange: HttpExchange, stage: String, version: String, operation: String) {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = try {
            @Suppress("UNCHECKED_CAST")
            (normalize(if (text.isBlank()) emptyMap<String, Any?>() else mapAdapter.fromJson(text)) as Map<String, Any?>)
        } catch (e: Exception) {
            return sendError(exchange, 400, "E400", "invalid JSON: ${e.message}", null)
        }
        received += operation to body
        val pId = body["a_pid"] as? String
        val handler = handlers[operation]
            ?: return sendError(exchange, 404, "E404", "unknown operation: $operation", pId)
        val result = try {
            handler(StubCall(this, stage, version, operation, exchange.requestHeaders, body))
        } catch (e: StubError) {
            return sendError(exchange, e.status, e.errorCode, e.message.orEmpty(), pId)
        } catch (e: Exception) {
            return sendError(exchange, 500, "E500", e.toString(), pId)
        }
        val out = if (result is Map<*, *>) {
            LinkedHashMap<String, Any?>().apply {
                put("date", now())
                if (pId != null) put("pid", pId)
                result.forEach { (k, v) -> put(k.toString(), v) }
            }
        } else result
        send(exchange, 200, "application/json; charset=utf-8", jsonAdapter.toJson(out).toByteArray())
    }

    private fun sendError(exchange: HttpExchange, status: Int, code: String, message: String, pId: String?) {
        val body = linkedMapOf<String, Any?>("date" to now(), "error_msg" to message, "error_code" to code)
        if (pId != null) body["pid"] = pId
        send(exchange, status, "application/json; charset=utf-8", jsonAdapter.toJson(body).toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

private val IMAGE_TYPES = setOf("png", "jpg", "jpeg", "gif", "webp")

/**
 * A plain 64x64 PNG of one solid colour, the colour taken from [path] so that images tell apart.
 */
internal fun placeholderPng(path: String, size: Int = 64): ByteArray {
    val rgb = path.hashCode().let { intArrayOf((it shr 16) and 0xFF, (it shr 8) and 0xFF, it and 0xFF) }
    val raw = ByteArrayOutputStream()
    repeat(size) {
        raw.write(0) // filter: none
        repeat(size) { rgb.forEach(raw::write) }
    }
    val png = ByteArrayOutputStream()
    val out = DataOutputStream(png)
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        out.writeInt(data.size)
        val typed = type.toByteArray(Charsets.US_ASCII) + data
        out.write(typed)
        out.writeInt(CRC32().apply { update(typed) }.value.toInt())
    }
    val header = ByteArrayOutputStream()
    DataOutputStream(header).apply {
        writeInt(size); writeInt(size); writeByte(8); writeByte(2); writeByte(0); writeByte(0); writeByte(0)
    }
    chunk("IHDR", header.toByteArray())
    val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
    val compressed = ByteArrayOutputStream()
    val buffer = ByteArray(4096)
    while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer))
    chunk("IDAT", compressed.toByteArray())
    chunk("IEND", ByteArray(0))
    return png.toByteArray()
}
