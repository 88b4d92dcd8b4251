/*
 * Supplies the user's location to the shop search screen. A request stores its callback in one
 * field and runs a permission check through the generated dispatcher. The fused location client's
 * last known location is then reported to that callback. Every outcome (success, null location,
 * task failure, denial, never-ask-again) reports to the callback and then clears it. The companion
 * builds the launch Intent, and the shop detail, word and tag intent creators delegate to
 * CoreAppIntentCreatorDispatcher.
 */
package com.seldedex.ma2.app

import android.app.AlertDialog
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.LocationServices
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.navigation.CoreAppIntentCreatorDispatcher
import com.seldedex.ma2.shop.view.AbstractNautilusShopSearchViewActivity
import com.seldedex.ma2.shop.view.NautilusShopDetailActivityIntentCreator
import com.seldedex.ma2.shop.view.NautilusShopSearchTagActivityIntentCreator
import com.seldedex.ma2.shop.view.NautilusShopSearchViewActivityInterface
import com.seldedex.ma2.shop.view.NautilusShopSearchWordActivityIntentCreator

import permissions.dispatcher.PermissionRequest

@Suppress("DEPRECATION")
class BasicShopSearchViewActivity : AbstractNautilusShopSearchViewActivity(),
    NautilusLocationProvider,
    NautilusShopDetailActivityIntentCreator by CoreAppIntentCreatorDispatcher,
    NautilusShopSearchWordActivityIntentCreator by CoreAppIntentCreatorDispatcher,
    NautilusShopSearchTagActivityIntentCreator by CoreAppIntentCreatorDispatcher {

    /**
     * Lets callers obtain the launch Intent through the Builder interface without an Activity
     * instance.
     */
    companion object : NautilusShopSearchViewActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context): Intent {
            return Intent(context, BasicShopSearchViewActivity::class.java)
        }
    }

    /**
     * Holds the pending request's callback, or null when none is outstanding. Only one is kept, so
     * a second request before completion replaces the first.
     */
    private var locationCallback: NautilusLocationProvider.Callback? = null

    @Suppress("DEPRECATION")
    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) {
        locationCallback = callback
        // The callback is stored first because the outcome arrives later through a different
        // method.
        BasicShopSearchViewActivityPermissionsDispatcher.requestLocationWithPermissionCheck(this)
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the system result is required, or the dispatcher never resumes or aborts the
        // pending request.
        BasicShopSearchViewActivityPermissionsDispatcher.onRequestPermissionsResult(
            this, requestCode, grantResults)
    }

    fun requestLocation() {
        // Reports failure when no last known location is available
        LocationServices.getFusedLocationProviderClient(this).lastLocation?.let { lastLocation ->
            lastLocation.addOnSuccessListener { location ->
                location?.let {
                    locationCallback?.onSuccessUpdateLocation(it)
                    // Clearing the field stops a stale callback from firing on a later outcome.
                    locationCallback = null
                } ?: run {
                    locationCallback?.onFailureUpdateLocation()
                    locationCallback = null
                 }
            }
            lastLocation.addOnFailureListener {
                locationCallback?.onFailureUpdateLocation()
                locationCallback = null
            }
        } ?: run {
            locationCallback?.onFailureUpdateLocation()
            locationCallback = null
        }
    }

    fun showRationaleForLocation(request: PermissionRequest) {
        // The dialog is not cancelable, so the user must choose: proceed continues the permission
        // request and cancel abandons it.
        AlertDialog.Builder(this)
            .setPositiveButton("許可") { _, _ -> request.proceed() }
            .setNegativeButton("拒否") { _, _ -> request.cancel() }
            .setCancelable(false)
            .setTitle("位置情報許諾")
            .setMessage("現在位置の取得を行うため、位置情報にアクセスを行います")
            .create()
            .show()
    }

    /**
     * Denial is reported as a plain location failure.
     */
    fun onLocationDenied() {
        locationCallback?.onFailureUpdateLocation()
        locationCallback = null
    }

    fun onLocationNeverAskAgain() {
        locationCallback?.onFailureUpdateLocation()
        locationCallback = null
    }
}
