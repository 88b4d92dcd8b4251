/*
 * Runs the location permission flow for the activity. If the permission is already granted, it
 * calls requestLocation at once. If a rationale should be shown, the activity shows it and holds a
 * PermissionRequest that later asks again or reports a denial. Otherwise it asks the system
 * directly. The system's answer comes back through onRequestPermissionsResult, matched by request
 * code.
 */
package com.seldedex.ma2.app

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

/**
 * The location permission flow of [BasicShopSearchViewActivity], which calls it as
 * `BasicShopSearchViewActivityPermissionsDispatcher.x(activity, ..)` (written by hand after
 * view/search/SearchShopActivityPermissionsDispatcher.kt).
 */
object BasicShopSearchViewActivityPermissionsDispatcher {
    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    private const val REQUEST_REQUESTLOCATION = 0

    /**
     * Only fine location is requested, and both the check and the request use this same array.
     */
    private val PERMISSION_REQUESTLOCATION = arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)

    @JvmStatic
    fun requestLocationWithPermissionCheck(target: BasicShopSearchViewActivity) {
        if (PermissionUtils.hasSelfPermissions(target, *PERMISSION_REQUESTLOCATION)) {
            target.requestLocation()
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, *PERMISSION_REQUESTLOCATION)) {
            target.showRationaleForLocation(RequestLocationPermissionRequest(target))
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION)
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(target: BasicShopSearchViewActivity, requestCode: Int, grantResults: IntArray) {
        // Any other request code falls through and is ignored, so the activity's own requests with
        // other codes are left alone.
        when (requestCode) {
            REQUEST_REQUESTLOCATION -> {
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    target.requestLocation()
                } else {
                    // No rationale after a denial means "never ask again" was chosen.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, *PERMISSION_REQUESTLOCATION)) {
                        target.onLocationNeverAskAgain()
                    } else {
                        target.onLocationDenied()
                    }
                }
            }
        }
    }

    /**
     * Holds the activity only weakly, so a pending rationale does not keep a destroyed activity in
     * memory.
     */
    private class RequestLocationPermissionRequest(target: BasicShopSearchViewActivity) : PermissionRequest {
        private val weakTarget: WeakReference<BasicShopSearchViewActivity> = WeakReference(target)

        override fun proceed() {
            // If the activity has already been collected, proceed does nothing.
            val target = weakTarget.get() ?: return
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION)
        }

        /**
         * Cancelling the rationale is reported as an ordinary denial, not as "never ask again".
         */
        override fun cancel() {
            val target = weakTarget.get() ?: return
            target.onLocationDenied()
        }
    }
}
