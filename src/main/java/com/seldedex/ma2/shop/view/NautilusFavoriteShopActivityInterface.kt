/*
 * Interface with default methods that lets an activity host the favorite shop list. It places the
 * list fragment in a container and forwards location updates into the FavoriteShopListViewModel,
 * which then reloads its favorite ID list. setUpOnCreate seeds the view model from NautilusApp's
 * latest location when one exists. Otherwise no location is set until setCurrentLocation is
 * called.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.location.Location

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.shop.viewmodel.FavoriteShopListViewModel
import com.seldedex.ma2.tools.logging.Plank

/**
 * お気に入り店舗一覧画面を表示するActivityを、継承したActivity内でFragment操作を
 * 使わずに実装するためのInterfaceデフォルト実装ライブラリ。
 */
interface NautilusFavoriteShopActivityInterface : NautilusShopDetailActivityIntentCreator {
    /**
     * Intentを生成するビルダー
     */
    interface Builder {
        /**
         * 本クラスを開くためのIntentを生成して返す。
         */
        fun createIntent(context: Context): Intent
    }

    val viewModel: FavoriteShopListViewModel

    /**
     * Setup processing performed by calling onCreate() method from AppCompatActivity
     */
    fun setUpOnCreate() {
        NautilusApp.latestLocation?.let { setCurrentLocation(it) }
    }

    /**
     * お気に入り店舗一覧画面のFragmentを指定したViewのID上に追加する処理を実装。
     */
    fun transactFavoriteShopListFragment(@IdRes containerId: Int) {
        // Implementers that are not an AppCompatActivity get no fragment, and the call returns
        // silently.
        if (this !is AppCompatActivity) return

        supportFragmentManager.beginTransaction()
            .also {
                // replace removes any fragment already in the container, so repeated calls do not
                // stack lists.
                it.replace(containerId, NautilusFavoriteShopListFragment.newInstance())
            }.commit()
    }

    /**
     * 現在位置の更新を通知する際に呼び出すメソッド。
     */
    fun setCurrentLocation(location: Location) {
        Plank.i("setCurrentLocation:$location")
        viewModel.apply {
            this.currentLocation.value = location
            this.locationAvailable.value = true
            reloadFavoriteIdList()
        }
    }
}
