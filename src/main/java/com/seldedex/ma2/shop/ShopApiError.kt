/*
 * Carries one error reported by the shop API; pId is its only optional field.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

data class ShopApiError(
    val date: NautilusZonedDateTime,
    val errorMessage: String,
    val errorCode: String,
    val pId: String?,
)
