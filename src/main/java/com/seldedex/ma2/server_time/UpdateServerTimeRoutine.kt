/*
 * This suspending wrapper passes its non-null listener straight to
 * NautilusServerTime.updateServerTimeOneShot.
 */
package com.seldedex.ma2.server_time

/**
 * [updateServerTimeRoutine] は単発の時刻同期 [NautilusServerTime.updateServerTimeOneShot] を
 * 既定の引数で呼び出す。
 */
internal suspend fun updateServerTimeRoutine(
    listener: NautilusServerTime.ServerTimeUpdateListener
) {
    NautilusServerTime.updateServerTimeOneShot(listener)
}
