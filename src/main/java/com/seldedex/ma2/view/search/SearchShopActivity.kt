/*
 * Search screen that plugs the shop-detail, tag-search and word-search activities into the shared
 * shop search base, and supplies the user's location when the base asks for it. A location request
 * stores its callback in one field and then runs the permission check. Each outcome reports once
 * to that callback and then clears it: a location found, no location, a failed lookup, a refusal
 * or a never-ask-again. The rationale dialog passes the user's choice back through the
 * PermissionRequest. Navigating up marks the result as cancelled.
 */
package com.seldedex.ma2.view.search

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.LocationServices
import com.seldedex.ma2.R
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.shop.view.AbstractNautilusShopSearchViewActivity
import com.seldedex.ma2.shop.view.NautilusShopSearchTagActivity
import com.seldedex.ma2.shop.view.NautilusShopSearchViewActivityInterface
import com.seldedex.ma2.shop.view.NautilusShopSearchWordActivity
import com.seldedex.ma2.shop.view.ShopSearchTagForView
import permissions.dispatcher.PermissionRequest

class SearchShopActivity : AbstractNautilusShopSearchViewActivity() {
    //region Property
    private var locationCallback: NautilusLocationProvider.Callback? = null
    //endregion

    //region Builder
    companion object : NautilusShopSearchViewActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context): Intent =
            Intent(context, SearchShopActivity::class.java)
    }
    //endregion

    //region IntentFactory
    override fun createShopDetailActivityIntent(context: Context, shopId: Int): Intent =
        SearchShopDetailActivity.createIntent(context, shopId)

    override fun createShopSearchTagActivityIntent(
        context: Context,
        selectedTagMap: Map<Int, List<ShopSearchTagForView>>,
        selectedPrefectureCodeList: List<Int>
    ): Intent = NautilusShopSearchTagActivity.createIntent(
        context,
        selectedTagMap,
        selectedPrefectureCodeList
    )

    override fun createShopSearchWordActivityIntent(context: Context): Intent =
        NautilusShopSearchWordActivity.createIntent(context)
    //endregion

    //region RequestPermission
    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) {
        // A new request overwrites any pending callback, so only the latest caller is answered.
        this.locationCallback = callback
        requestLocationWithPermissionCheck()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards to the two-argument extension, which acts only on the location request code and
        // ignores all others.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    // Called by the permissions dispatcher once location permission is granted
    fun requestLocation() {
        // lastLocation gives the fused provider's cached fix rather than starting new updates, so
        // its result can be null even when permission is granted.
        LocationServices.getFusedLocationProviderClient(this)
            .lastLocation
            ?.addOnSuccessListener { location ->
                // Without a known location the caller gets a failure instead of waiting forever
                if (location != null) {
                    this.locationCallback?.onSuccessUpdateLocation(location)
                } else {
                    this.locationCallback?.onFailureUpdateLocation()
                }
                // Clearing after delivery means each stored callback is answered at most once.
                this.locationCallback = null
            }
            ?.addOnFailureListener { _ ->
                this.locationCallback?.onFailureUpdateLocation()
                this.locationCallback = null
            }
            ?: run {
                // Reached only when no task was returned at all.
                this.locationCallback?.onFailureUpdateLocation()
                this.locationCallback = null
            }
    }

    /**
     * Shown when the system says a rationale is due; the dialog cannot be dismissed without a
     * choice, proceed re-issues the system prompt and cancel ends as a denial.
     */
    fun showRationaleForLocation(request: PermissionRequest) {
        AlertDialog.Builder(this, R.style.DialogTheme)
            .setPositiveButton("許可") { _, _ ->
                request.proceed()
            }
            .setNegativeButton("拒否") { _, _ ->
                request.cancel()
            }
            .setCancelable(false)
            .setTitle("位置情報許諾")
            .setMessage("現在位置の取得を行うため、位置情報にアクセスを行います")
            .create()
            .show()
    }

    /**
     * Reports the same failure as never-ask-again, so the callback cannot tell the two apart.
     */
    fun onLocationDenied() {
        this.locationCallback?.onFailureUpdateLocation()
        this.locationCallback = null
    }

    fun onLocationNeverAskAgain() {
        this.locationCallback?.onFailureUpdateLocation()
        this.locationCallback = null
    }
    //endregion

    //region Callback
    override fun onSupportNavigateUp(): Boolean {
        // The cancelled result is set before the default up navigation runs.
        setResult(Activity.RESULT_CANCELED)
        return super.onSupportNavigateUp()
    }
    //endregion
}
