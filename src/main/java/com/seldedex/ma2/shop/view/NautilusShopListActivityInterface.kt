/*
 * Contract for the shop list screen: a Builder that makes the launch intent, plus a default method
 * that puts the list fragment into a container. Detail-screen intents come from the inherited
 * creator interface.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

/**
 * ショップ一覧のためのActivity
 */
interface NautilusShopListActivityInterface : NautilusShopDetailActivityIntentCreator {

    interface Builder {
        fun createIntent(context: Context): Intent
    }

    /**
     * ショップ一覧のフラグメントをトランザクションして、置き換える関数
     * @param containerId フラグメントコンテナのリソースID
     */
    fun transactShopListFragment(@IdRes containerId: Int) {
        // Implementers that are not an AppCompatActivity get no fragment, since only those have
        // supportFragmentManager.
        if (this !is AppCompatActivity) {
            return
        }
        val fragmentTransaction = (this as AppCompatActivity).supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            containerId,
            NautilusShopListFragment.newInstance()
        )
        // commit schedules the replacement rather than running it at once.
        fragmentTransaction.commit()
    }
}
