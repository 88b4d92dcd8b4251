/*
 * Gates Timber logging by one shared level. Each call runs its Timber call only when its own level
 * can log at [logLevel], and [sawDebugTree] must run before the debug tree prints anything.
 */
package com.seldedex.ma2.tools.logging

import timber.log.Timber

/**
 * Timber wrapper: each call prints only when its level can log at [logLevel].
 */
object Plank {

    var logLevel: LogLevel = LogLevel.None

    private val debugTree = Timber.DebugTree()

    /**
     * Sets [logLevel] and plants the debug tree while anything may be logged, uprooting it at None.
     */
    fun sawDebugTree(level: LogLevel) {
        logLevel = level
        // Uprooting first keeps the one tree from being planted twice when the level is set again.
        if (Timber.forest().contains(debugTree)) Timber.uproot(debugTree)
        if (level != LogLevel.None) Timber.plant(debugTree)
    }

    private inline fun log(level: LogLevel, block: () -> Unit) {
        // With logLevel Info, a Debug call checks 3 >= 4 and fails, so its block never runs and
        // lambda messages are not built.
        if (level.canLogging(logLevel)) block()
    }

    /**
     * Skips Plank's own frames, inlined log blocks included, so a call from Foo.bar yields
     * "Foo.bar"; the result is empty when no frame remains.
     */
    private fun caller(): String =
        Throwable().stackTrace.firstOrNull { it.className != Plank::class.java.name }
            ?.let { "${it.className.substringAfterLast('.')}.${it.methodName}" } ?: ""

    fun v(msg: String) = log(LogLevel.All) { Timber.v(msg) }
    fun v() = log(LogLevel.All) { Timber.v(caller()) }
    fun d(msg: String) = log(LogLevel.Debug) { Timber.d(msg) }
    fun d() = log(LogLevel.Debug) { Timber.d(caller()) }
    fun d(msg: () -> String) = log(LogLevel.Debug) { Timber.d(msg()) }
    fun debug(msg: String) = d(msg)
    fun i(message: String, categoryId: Any? = null) =
        log(LogLevel.Info) { Timber.i(if (categoryId == null) message else "[$categoryId] $message") }
    fun w(msg: String) = log(LogLevel.Warn) { Timber.w(msg) }
    fun w(t: Throwable) = log(LogLevel.Warn) { Timber.w(t) }
    fun w(msg: String, t: Throwable) = log(LogLevel.Warn) { Timber.w(t, msg) }
    fun e(msg: String) = log(LogLevel.Error) { Timber.e(msg) }
    fun e() = log(LogLevel.Error) { Timber.e(caller()) }
    fun e(msg: () -> String) = log(LogLevel.Error) { Timber.e(msg()) }
    fun e(t: Throwable) = log(LogLevel.Error) { Timber.e(t) }
    fun e(msg: String, t: Throwable) = log(LogLevel.Error) { Timber.e(t, msg) }
    fun e(t: Throwable, msg: String) = log(LogLevel.Error) { Timber.e(t, msg) }

    /**
     * Marks the end of a method in the debug log.
     */
    fun exit() = log(LogLevel.Debug) { Timber.d("exit ${caller()}") }
}
