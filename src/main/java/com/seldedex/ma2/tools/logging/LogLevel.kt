package com.seldedex.ma2.tools.logging

/**
 * SDK log levels, from the quietest to the most verbose.
 */
enum class LogLevel {
    None, Error, Warn, Info, Debug, All;

    /**
     * True when a message of this level is printed while the SDK logs at [current].
     */
    fun canLogging(current: LogLevel): Boolean = this != None && current.ordinal >= ordinal
}
