package com.seldedex.ma2.server_time

/**
 * サーバ時刻の状態
 */
enum class NautilusServerTimeStatus {
    /** The stored server time is valid; now() answers from it. */
    VALID,

    /** The last time check failed; now() answers null. */
    INVALID,

    /** A time check is due at once. */
    NEED_UPDATE
}
