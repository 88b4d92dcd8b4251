package com.seldedex.ma2.core.location

import android.location.Location

/**
 * An activity that can ask for the user's location on behalf of SDK screens.
 */
interface NautilusLocationProvider {
    fun requestUpdateUserLocation(callback: Callback)

    interface Callback {
        fun onSuccessUpdateLocation(location: Location)
        fun onFailureUpdateLocation()
    }
}
