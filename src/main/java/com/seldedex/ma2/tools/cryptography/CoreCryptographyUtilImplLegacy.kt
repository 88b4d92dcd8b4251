package com.seldedex.ma2.tools.cryptography

/**
 * The store below API 24: the same encrypted preferences, which need no API-24 feature.
 */
object CoreCryptographyUtilImplLegacy : CoreCryptographyUtil by CoreCryptographyUtilImpl
