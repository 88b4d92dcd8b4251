/*
 * Registers a result launcher for the coupon detail screen when the owner is created and forwards
 * non-null results to onCouponDetailResult, which subclasses implement. startCouponDetailActivity
 * must only be called after onCreate has run, because before that the lateinit launcher is unset.
 */
package com.seldedex.ma2.coupon.view

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.seldedex.ma2.coupon.viewmodel.CouponEvent

/**
 * [CouponListFragment]のフラグメント起動のライフサイクル処理を実装するクラス
 *
 * [CouponListFragment]が呼び出された時に処理を追加できる
 */
abstract class CouponListFragmentLifecycleObserver(private val registry: ActivityResultRegistry) :
    DefaultLifecycleObserver {
    private lateinit var startForResult: ActivityResultLauncher<Intent>

    override fun onCreate(owner: LifecycleOwner) {
        startForResult =
            registry.register(
                "couponDetail",
                owner,
                CouponDetailFragment.CouponDetailResultContract()
            ) { couponEvent ->
                if (couponEvent != null) {
                    // A null result, such as one from a screen that returned nothing, is dropped.
                    onCouponDetailResult(couponEvent.couponId, couponEvent.categoryIdList)
                }
            }
    }

    /**
     * クーポン詳細画面でお気に入りの設定変更をした場合の処理
     */
    protected abstract fun onCouponDetailResult(couponId: Int, categoryIdList: List<Int>?)

    /**
     * クーポン詳細画面を呼び出す
     */
    fun startCouponDetailActivity(couponDetailActivityIntent: Intent) {
        // Throws if onCreate has not yet set the launcher.
        startForResult.launch(couponDetailActivityIntent)
    }
}
