package com.seldedex.ma2.notification

/**
 * How a push was opened, sent to the push-opened API as n_open_type.
 */
enum class PushOpenType(val typeValue: Int) {
    /** 通知のタップで開封 */
    NOTIFICATION(1)
}
