/*
 * Provides the location permission flow for MainActivity as extension functions. Because of
 * @file:JvmName, Java sees them as static methods of MainActivityPermissionsDispatcher that take
 * the activity as their first argument. The activity must pass its permission results on to
 * onRequestPermissionsResult, which ignores every code but 0.
 */
@file:JvmName("MainActivityPermissionsDispatcher")

package com.seldedex.ma2.app

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

/**
 * The location permission flow of [MainActivity], as PermissionsDispatcher would generate it from
 * its annotations (written by hand after view/search/SearchShopActivityPermissionsDispatcher.kt).
 * Must match the code checked in onRequestPermissionsResult.
 */
private const val REQUEST_REQUESTLOCATION = 0

private val PERMISSION_REQUESTLOCATION = arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * If the permission is granted, this calls requestLocation. If a rationale is needed, the activity
 * shows it and gets a request to proceed or cancel. Otherwise it asks the system directly.
 */
fun MainActivity.requestLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_REQUESTLOCATION)) {
        requestLocation()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTLOCATION)) {
        showRationaleForLocation(MainActivityRequestLocationPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION)
    }
}

/**
 * Only request code 0 is handled here. On a grant it calls requestLocation; on a refusal it calls
 * one of the two denial callbacks.
 */
fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_REQUESTLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestLocation()
            } else {
                // No rationale after a denial means "never ask again" was chosen.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTLOCATION)) {
                    onLocationNeverAskAgain()
                } else {
                    onLocationDenied()
                }
            }
        }
    }
}

/**
 * Keeps only a weak reference to the activity, so that a pending rationale does not keep it in
 * memory.
 */
private class MainActivityRequestLocationPermissionRequest(target: MainActivity) : PermissionRequest {
    private val weakTarget: WeakReference<MainActivity> = WeakReference(target)

    override fun proceed() {
        // Once the activity is gone, proceed and cancel both do nothing.
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onLocationDenied()
    }
}
