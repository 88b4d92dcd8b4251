package com.seldedex.ma2.util.geo

/**
 * A municipality: its id, its code as five digits with leading zeros, and its name.
 */
data class NautilusMunicipalityCode(
    val municipalityId: Int,
    val municipalityCode: String,
    val municipalityName: String?,
)
