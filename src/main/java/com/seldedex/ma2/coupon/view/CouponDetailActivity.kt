/*
 * Detail screen that inflates activity_coupon_detail and fills R.id.container through the
 * interface's transactCouponDetailFragment. Its companion builds the launch intent and passes the
 * coupon id and type to putCouponId to store them, so launchers should go through createIntent.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.R

class CouponDetailActivity : AppCompatActivity(), CouponDetailActivityInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coupon_detail)

        transactCouponDetailFragment(R.id.container)
    }

    companion object : CouponDetailActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(
            context: Context,
            couponId: Int,
            couponType: CouponType
        ): Intent {
            val intent = Intent(context, CouponDetailActivity::class.java)

            putCouponId(
                intent = intent,
                couponId = couponId,
                couponType = couponType
            )

            return intent
        }
    }
}
