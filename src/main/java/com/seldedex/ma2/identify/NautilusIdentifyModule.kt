package com.seldedex.ma2.identify

/**
 * The ids that every API request carries: the personal id (pId) and the client id (cId) that the
 * server issued to this install. Both are empty until the server has issued them.
 */
interface NautilusIdentifyModule {
    val cId: String
    val pId: String
}
