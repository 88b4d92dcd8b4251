/*
 * Exposes the most recent known location, or null when none is known.
 */
package com.seldedex.ma2.core

import android.location.Location

interface NautilusLatestLocationFeeder {
    val latestLocation: Location?
}
