/*
 * Keeps the favourite coupons in one process-wide list and mirrors it into analytics user
 * properties. Callers either apply per-coupon favourite changes with setFavoriteCouponUserProperty
 * or overwrite the whole list with replaceFavoriteCouponUserProperty. Both then set the ID and
 * title properties and send them, and both return the manager so calls can be chained.
 */
package com.seldedex.ma2.coupon.util

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.coupon.view.CouponForView

object CouponUserPropertyManager {
    /**
     * Shared by every caller of this singleton for the life of the process; it is mutated with no
     * synchronization.
     */
    private val favoriteCouponList: MutableList<CouponForView> = mutableListOf()

    /**
     * お気に入りクーポンの状態変化をユーザプロパティに設定する
     */
    fun setFavoriteCouponUserProperty(couponList: List<CouponForView>): CouponUserPropertyManager {
        couponList.forEach {
            setFavoriteCouponList(it)
        }
        sendUserProperty()
        return this
    }

    /**
     * 現在お気に入り登録されているクーポンすべてを上書きする
     */
    fun replaceFavoriteCouponUserProperty(couponList: List<CouponForView>): CouponUserPropertyManager {
        favoriteCouponList.clear()
        favoriteCouponList.addAll(couponList)
        sendUserProperty()
        return this
    }

    private fun sendUserProperty() {
        NautilusAnalytics.setUserProperty("お気に入りクーポンID", favoriteCouponList.mapNotNull { it.couponId })
        // Uses the same couponId filter as the ID property, so the titles stay index-aligned with
        // the IDs; a missing image text becomes "-".
        NautilusAnalytics.setUserProperty("お気に入りクーポンタイトル", favoriteCouponList.filter { it.couponId != null }.map { it.couponImageText ?: "-" })
        NautilusAnalytics.sendUserProperty()
    }

    private fun setFavoriteCouponList(coupon: CouponForView) {
        // Holds the already stored coupon with the same couponId, not a position, and is null when
        // none is stored.
        val targetIndex = favoriteCouponList.firstOrNull { it.couponId == coupon.couponId }
        // A null flagFavorite changes nothing, and a coupon that is already stored is never added
        // twice.
        if (coupon.flagFavorite == true && targetIndex == null) {
            favoriteCouponList.add(coupon)
        } else if (coupon.flagFavorite == false && targetIndex != null) {
            favoriteCouponList.remove(targetIndex)
        }
    }
}
