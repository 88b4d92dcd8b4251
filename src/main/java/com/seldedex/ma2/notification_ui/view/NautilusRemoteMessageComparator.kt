package com.seldedex.ma2.notification_ui.view

import androidx.recyclerview.widget.DiffUtil

object NautilusRemoteMessageComparator : DiffUtil.ItemCallback<RemoteMessageForView>() {
    override fun areItemsTheSame(oldItem: RemoteMessageForView, newItem: RemoteMessageForView): Boolean {
        // A push is known by its id together with its id type.
        return oldItem.pushId == newItem.pushId && oldItem.pushIdType == newItem.pushIdType
    }

    override fun areContentsTheSame(oldItem: RemoteMessageForView, newItem: RemoteMessageForView): Boolean {
        return oldItem == newItem
    }
}
