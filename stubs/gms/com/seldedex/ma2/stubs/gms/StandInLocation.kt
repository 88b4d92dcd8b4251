/*
 * STAND-IN (stubs/gms): the fused location provider without Google Play services. A Robolectric
 * shadow of the real LocationServices (registered in src/test/resources/robolectric.properties;
 * play-services-location stays the compile dependency) hands out a client whose last and current
 * location are the fixed test location below.
 */
package com.seldedex.ma2.stubs.gms

import android.app.Activity
import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's position as the stand-in reports it: Tokyo Station unless a test moves it. */
object FixedTestLocation {
    var latitude = 35.681236
    var longitude = 139.767125

    fun location(): Location = Location("fused").apply {
        latitude = this@FixedTestLocation.latitude
        longitude = this@FixedTestLocation.longitude
        accuracy = 10f
        time = System.currentTimeMillis()
    }
}

@Implements(value = LocationServices::class, isInAndroidSdk = false)
class ShadowLocationServices {
    companion object {
        /** getLastLocation and getCurrentLocation answer the fixed location; the rest is not in the stand-in. */
        private val client: FusedLocationProviderClient = FusedLocationProviderClient::class.java.let { type ->
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
                when (method.name) {
                    "getLastLocation", "getCurrentLocation" -> Tasks.forResult(FixedTestLocation.location())
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    "toString" -> "stand-in FusedLocationProviderClient"
                    else -> UnsupportedOperationException("${method.name} is not in the location stand-in").let {
                        if (method.returnType == com.google.android.gms.tasks.Task::class.java) Tasks.forException<Any>(it) else throw it
                    }
                }
            })
        }

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = client

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = client
    }
}
