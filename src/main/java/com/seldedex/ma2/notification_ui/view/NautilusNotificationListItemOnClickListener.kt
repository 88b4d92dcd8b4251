package com.seldedex.ma2.notification_ui.view

/**
 * Told when a row of the notification history is tapped; the app sets it on
 * NautilusNotificationUi.notificationListItemOnClickListener.
 */
interface NautilusNotificationListItemOnClickListener {
    /**
     * @return true when the tap was handled (for example by moving to [RemoteMessageForView.transitionParameter]),
     * which is then counted as a tap on the history.
     */
    fun onClickNotification(remoteMessage: RemoteMessageForView): Boolean
}
