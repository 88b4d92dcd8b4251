package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.coupon.CouponType

interface CouponDetailActivityInterface {

    fun transactCouponDetailFragment(@IdRes containerViewId: Int) {
        // Only activities can host the detail fragment
        if (this !is AppCompatActivity) return
        supportFragmentManager.beginTransaction().apply {
            replace(containerViewId, CouponDetailFragment.newInstance())
        }.commit()
    }

    interface Builder {
        /**
         * Stores the coupon on [intent] under the keys that CouponDetailFragment reads back from
         * its activity's intent.
         */
        fun putCouponId(intent: Intent, couponId: Int, couponType: CouponType) {
            intent.putExtra(NautilusCouponCodes.ARG_COUPON_ID, couponId)
            intent.putExtra(NautilusCouponCodes.ARG_COUPON_TYPE, couponType)
        }

        fun createIntent(context: Context, couponId: Int, couponType: CouponType): Intent
    }
}
