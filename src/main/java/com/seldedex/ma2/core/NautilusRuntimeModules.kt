/*
 * Lists the SDK modules in a fixed order. The config module comes first and the content module
 * last, and any module added later goes after them.
 */
package com.seldedex.ma2.core

import com.seldedex.ma2.banner.NautilusBanner
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.introduction.NautilusIntroduction
import com.seldedex.ma2.messaging.NautilusMessaging
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification_ui.NautilusNotificationUi
import com.seldedex.ma2.util.geo.NautilusGeoUtil
import com.seldedex.ma2.lottery.NautilusLottery
import com.seldedex.ma2.lottery_ui.NautilusLotteryUI
import com.seldedex.ma2.server_time.NautilusServerTime
import com.seldedex.ma2.userinfo.NautilusUserInfo
import com.seldedex.ma2.shop.NautilusShop
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The modules that NautilusApp initializes. Modules add themselves again while the list is walked,
 * so it is copy-on-write and keeps no duplicates.
 */
object NautilusRuntimeModules {
    /**
     * Starts with fifteen built-in modules. Iterators walk a snapshot taken when they start, so
     * modules added during a walk are not visited by that walk, and the walk never throws
     * ConcurrentModificationException.
     */
    val modules: MutableList<NautilusModule> = object : CopyOnWriteArrayList<NautilusModule>(listOf(NautilusConfig, NautilusIdentify, NautilusGeoUtil, NautilusServerTime, NautilusMessaging, NautilusCoupon, NautilusUserInfo, NautilusShop, NautilusNotification, NautilusNotificationUi, NautilusIntroduction, NautilusLottery, NautilusLotteryUI, NautilusBanner, NautilusContent)) {
        // add is routed to addIfAbsent, which compares with equals. Adding a module already
        // present returns false and leaves both the list and its order unchanged.
        override fun add(element: NautilusModule): Boolean = addIfAbsent(element)
    }
}
