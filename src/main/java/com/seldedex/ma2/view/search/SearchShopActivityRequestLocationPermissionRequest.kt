/*
 * Holds the activity weakly so a pending rationale choice does not keep a destroyed activity
 * alive; if it is gone, proceed and cancel do nothing.
 */
package com.seldedex.ma2.view.search

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class SearchShopActivityRequestLocationPermissionRequest(target: SearchShopActivity) :
    PermissionRequest {
  private val weakTarget: WeakReference<SearchShopActivity> = WeakReference(target)

  override fun proceed() {
    val target = weakTarget.get() ?: return
    ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION)
  }

  override fun cancel() {
    val target = weakTarget.get() ?: return
    target.onLocationDenied()
  }
}
