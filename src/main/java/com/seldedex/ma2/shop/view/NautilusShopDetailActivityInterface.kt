/*
 * Defines how a shop detail activity gets its shop id and its content. Builder.putShopId writes
 * the id into the launching Intent. On the activity side, transactShopDetailFragment reads the id
 * back with getShopIdFromIntent and puts a NautilusShopDetailFragment for that id into the given
 * container. Both reading methods assume the implementer is an AppCompatActivity.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

interface NautilusShopDetailActivityInterface {

    interface Builder {

        /**
         * 店舗詳細画面を開くIntentを生成する
         * @param context Context
         * @param shopId 店舗ID
         * @return 店舗詳細画面を開くIntent
         */
        fun createIntent(context: Context, shopId: Int): Intent

        /**
         * ShopIdを店舗詳細を表示するIntentに付与する
         * @param intent 店舗詳細を表示するIntent
         * @param shopId 店舗ID
         */
        fun putShopId(intent: Intent, shopId: Int) {
            // getShopIdFromIntent reads back this ARG_SHOP_ID extra.
            intent.putExtra(NautilusShopCodes.ARG_SHOP_ID, shopId)
        }

    }

    /**
     * IntentからShopIdを取得する
     * @return 店舗ID
     * @throws IllegalStateException AppCompatActivityではない
     * @throws IllegalArgumentException Intentに店舗IDが存在しない
     */
    @Throws(IllegalArgumentException::class, IllegalStateException::class)
    fun getShopIdFromIntent(): Int {
        // Throws when the implementer is not an AppCompatActivity, because only an activity has a
        // launching Intent.
        val activity = this as? AppCompatActivity
            ?: throw IllegalStateException("AppCompatActivityではない")
        // A missing extra yields the -1 default, so it is rejected exactly like a stored negative
        // id. An id of 0 is accepted.
        val result = activity.intent.getIntExtra(NautilusShopCodes.ARG_SHOP_ID, -1)
        return if (result < 0) {
            // 指定された店舗情報が存在しない
            throw IllegalArgumentException("店舗情報が存在しない")
        } else result
    }

    /**
     * 店舗詳細フラグメントをセットする
     * @param containerId 配置するレイアウト内のコンテナID
     */
    @Throws(IllegalArgumentException::class, IllegalStateException::class)
    fun transactShopDetailFragment(containerId: Int) {
        // Unlike getShopIdFromIntent, a non-AppCompatActivity implementer returns here quietly
        // without throwing.
        val activity = this as? AppCompatActivity ?: return
        val fragmentManager: FragmentManager = activity.supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()

        // The shop id is read before commit, so a missing id throws and nothing is committed.
        // replace removes whatever fragment already sits in the container.
        fragmentTransaction.replace(
            containerId,
            NautilusShopDetailFragment.newInstance(getShopIdFromIntent())
        )
        // commit schedules the transaction, so the fragment is attached later, not by the time
        // this method returns.
        fragmentTransaction.commit()
    }

}
