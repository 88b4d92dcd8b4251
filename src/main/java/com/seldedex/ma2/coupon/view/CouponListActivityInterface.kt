package com.seldedex.ma2.coupon.view

/**
 * クーポン一覧表示画面を実行するActivityの持つべきインターフェース
 */
interface CouponListActivityInterface : CouponDetailActivityIntentCreator
