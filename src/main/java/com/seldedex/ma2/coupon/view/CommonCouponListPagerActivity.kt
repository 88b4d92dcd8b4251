/*
 * Screen that hosts the coupon pager fragment in R.id.container and builds detail-screen intents
 * for tapped coupons. createCouponDetailActivityIntent returns null when the coupon has no id or
 * no type, so callers must handle null. The companion object implements Builder and gives the
 * intent that opens this activity.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.R

class CommonCouponListPagerActivity : AppCompatActivity(), CommonCouponListPagerActivityInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_common_coupon_list)

        transactCouponPagerFragment(R.id.container)
    }

    override fun createCouponDetailActivityIntent(
        context: Context,
        coupon: CouponForView
    ): Intent? {
        val couponId = coupon.couponId ?: return null
        val couponType: CouponType = coupon.couponType ?: return null
        return CouponDetailActivity.createIntent(
            context,
            couponId,
            couponType
        )
    }

    companion object : CommonCouponListPagerActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context): Intent {
            return Intent(context, CommonCouponListPagerActivity::class.java)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // finish() closes the screen first, then the default up handling runs and its result is
        // returned.
        finish()
        return super.onSupportNavigateUp()
    }
}
