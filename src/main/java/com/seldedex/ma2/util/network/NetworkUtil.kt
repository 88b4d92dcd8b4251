package com.seldedex.ma2.util.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.seldedex.ma2.tools.logging.LogLevel
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

/**
 * The network helpers of the SDK: the one OkHttpClient that every API client and image loader
 * uses, and the connectivity checks.
 */
object NetworkUtil {

    /**
     * System property that points every request at another server (for example
     * `http://127.0.0.1:18080`): scheme, host and port are replaced, path and query are kept.
     */
    const val API_SERVER_PROPERTY = "ma2.api.server"

    /**
     * Level of the request/response log that the client writes.
     */
    @Volatile
    var logLevel: LogLevel = LogLevel.None
        @JvmName("assignLogLevel") set

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    /**
     * Sends each request to the server that [API_SERVER_PROPERTY] names, when it is set. The
     * property is read on every request.
     */
    private object ApiServerInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val server = System.getProperty(API_SERVER_PROPERTY)?.takeIf { it.isNotBlank() }
                ?.toHttpUrlOrNull() ?: return chain.proceed(request)
            val url = request.url.newBuilder()
                .scheme(server.scheme)
                .host(server.host)
                .port(server.port)
                .build()
            return chain.proceed(request.newBuilder().url(url).build())
        }
    }

    /**
     * Logs each exchange at the level set by [setLogLevel].
     */
    private object LoggingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            if (LogLevel.Debug.canLogging(logLevel)) Timber.d("--> ${request.method} ${request.url}")
            val started = System.nanoTime()
            val response = try {
                chain.proceed(request)
            } catch (e: Exception) {
                if (LogLevel.Warn.canLogging(logLevel)) Timber.w(e, "<-- HTTP FAILED ${request.url}")
                throw e
            }
            if (LogLevel.Debug.canLogging(logLevel)) {
                val tookMs = (System.nanoTime() - started) / 1_000_000
                Timber.d("<-- ${response.code} ${request.url} (${tookMs}ms)")
            }
            return response
        }
    }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(ApiServerInterceptor)
            .addInterceptor(LoggingInterceptor)
            .build()
    }

    /**
     * The shared client; the connection pool and dispatcher are shared by all its users.
     */
    fun okHttpClient(): OkHttpClient = client

    /**
     * True when the device has a connected active network.
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * Suspends until a network with internet access is available; returns at once when online.
     */
    suspend fun waitForNetworkAvailable(context: Context) {
        if (isOnline(context)) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        suspendCancellableCoroutine { continuation ->
            val resumed = AtomicBoolean(false)
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    cm.unregisterNetworkCallback(this)
                    if (continuation.isActive && resumed.compareAndSet(false, true)) continuation.resume(Unit)
                }
            }
            cm.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build(),
                callback
            )
            continuation.invokeOnCancellation {
                runCatching { cm.unregisterNetworkCallback(callback) }
            }
            // The network may have come back between the first check and the registration.
            if (isOnline(context)) {
                runCatching { cm.unregisterNetworkCallback(callback) }
                if (continuation.isActive && resumed.compareAndSet(false, true)) continuation.resume(Unit)
            }
        }
    }
}
