/*
 * Non-suspending function whose only effect is two Plank debug lines carrying the event type.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.tools.logging.Plank

/**
 * Nautilusにイベントを送信する.
 *
 * @param eventType Nautilus向けのイベントタイプ文字列
 */
fun sendNautilusEvent(eventType: String) {
    Plank.d {"sendEvent start:" + eventType}
    // NOP
    Plank.d {"sendEvent end:" + eventType}
}
