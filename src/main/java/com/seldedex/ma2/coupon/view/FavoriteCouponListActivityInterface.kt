/*
 * Lets an activity place the favorite coupon list fragment into a container view. It also declares
 * the builder contract for the intent that opens such an activity.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

interface FavoriteCouponListActivityInterface : CouponListActivityInterface {
    /**
     * Does nothing when the implementer is not an AppCompatActivity.
     */
    fun transactFavoriteCouponListFragment(@IdRes containerViewId: Int) {
        (this as? AppCompatActivity)?.let {
            // Each call replaces whatever fragment the container holds with a new instance.
            it.supportFragmentManager.beginTransaction().apply {
                replace(containerViewId, FavoriteCouponListFragment.newInstance())
            }.commit()
        }
    }

    interface Builder {
        fun createIntent(context: Context): Intent
    }
}
