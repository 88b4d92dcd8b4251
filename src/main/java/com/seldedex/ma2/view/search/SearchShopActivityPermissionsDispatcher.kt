/*
 * Runs the location permission flow: it checks the permissions, shows a rationale or the system
 * prompt, then routes the system's answer back into the activity. Fine and coarse location are
 * always requested together under one request code.
 */
@file:JvmName("SearchShopActivityPermissionsDispatcher")

package com.seldedex.ma2.view.search

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_REQUESTLOCATION = 2

internal val PERMISSION_REQUESTLOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

fun SearchShopActivity.requestLocationWithPermissionCheck() {
  // Goes straight to the lookup only when every listed permission is already held.
  if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_REQUESTLOCATION)) {
    requestLocation()
  } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTLOCATION)) {
    val permissionRequest = SearchShopActivityRequestLocationPermissionRequest(this)
    this.showRationaleForLocation(permissionRequest)
  } else {
    // The system's answer comes back through onRequestPermissionsResult with this code.
    ActivityCompat.requestPermissions(this, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION)
  }
}

fun SearchShopActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    REQUEST_REQUESTLOCATION -> {
      // Succeeds only if every entry in the grant results is granted.
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        requestLocation()
      } else {
        // After a refusal, a missing rationale flag is treated as never-ask-again.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTLOCATION)) {
          onLocationNeverAskAgain()
        } else {
          onLocationDenied()
        }
      }
    }
  }
}
