/*
 * Its default method replaces the given container's content with a new pager fragment and commits.
 * It does nothing when the implementer is not an AppCompatActivity. Builder lets a companion
 * object supply the launch Intent.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

interface CommonCouponListPagerActivityInterface : CouponListActivityInterface {
    fun transactCouponPagerFragment(@IdRes containerViewId: Int) {
        (this as? AppCompatActivity)?.let {
            val fm: FragmentManager = it.supportFragmentManager
            // commit() schedules the transaction and does not run it at once.
            fm.beginTransaction().apply {
                replace(containerViewId, CommonCouponPagerFragment.newInstance())
            }.commit()
        }
    }

    interface Builder {
        fun createIntent(context: Context): Intent
    }
}
