package com.seldedex.ma2.core

/**
 * The id that a device registers under: the personal id or the client id.
 */
sealed class RegistrationTarget(val key: String, val keyType: Int) {
    class PId(pId: String) : RegistrationTarget(pId, 1)
    class CId(cId: String) : RegistrationTarget(cId, 2)
}
