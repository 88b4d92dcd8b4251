/*
 * Carries one notification's display fields. When imageUrl is null, the adapter shows a
 * placeholder image.
 */
package com.seldedex.ma2.notification_ui.view

import android.net.Uri

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

data class RemoteMessageForView(
    val pushId : Int,
    val message: String,
    val sendDate: NautilusZonedDateTime,
    val pushIdType: Int,
    val transitionParameter: String?,
    val title: String?,
    val imageUrl: Uri?,
    val imageAspectRatio: Double?
)
