/*
 * Shows a paged list of notifications, binding each item's message, send time and optional image
 * into a row. Images are loaded with Coil inside one adapter-wide coroutine scope on the main
 * thread. Each holder keeps its own load job, so rebinding a recycled row cancels its earlier
 * load. Detaching the adapter cancels every pending load. Tapping a row passes its message to the
 * global click listener.
 */
package com.seldedex.ma2.notification_ui.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import coil.ImageLoader
import coil.request.ImageRequest

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.notification_ui.NautilusNotificationUi
import com.seldedex.ma2.notification_ui.R
import com.seldedex.ma2.notification_ui.config.NautilusNotificationUiConfig
import com.seldedex.ma2.notification_ui.databinding.ViewNotificationListItemBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class NautilusNotificationListItemRecyclerViewAdapter(
    private val config: NautilusNotificationUiConfig,
    private val imageLoader: ImageLoader,
    diffCallback: DiffUtil.ItemCallback<RemoteMessageForView>
) : PagingDataAdapter<RemoteMessageForView, NautilusNotificationListItemRecyclerViewAdapter.NotificationListItemBindingHolder>(diffCallback) {

    /**
     * The scope runs on the main dispatcher, so loaded drawables are set on the UI thread. It owns
     * its own Job, so cancelling that job's children leaves the scope usable.
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // cancelChildren stops in-flight loads but keeps the scope alive, so loads can start again
        // if the adapter is reattached.
        loadImageScope.coroutineContext.cancelChildren()
    }

    override fun onBindViewHolder(holder: NotificationListItemBindingHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NotificationListItemBindingHolder {
        return NotificationListItemBindingHolder(
            ViewNotificationListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    inner class NotificationListItemBindingHolder(
        private val binding: ViewNotificationListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        private var loadJob: Job? = null

        fun bind(remoteMessage: RemoteMessageForView?) {
            // getItem returns null for paging placeholders; such rows are left unchanged.
            remoteMessage ?: return
            binding.apply {

                // A recycled holder may still have a load running for its old item; cancelling it
                // keeps a late image from overwriting this row.
                loadJob?.cancel()
                remoteMessage.imageUrl?.let {uri ->
                   root.context.let{context ->
                       ImageRequest.Builder(context).data(uri).build().also {
                           loadJob = loadImageScope.launch {
                               // execute suspends until the request finishes. A null drawable,
                               // such as from a failed load, falls back to the same no-image
                               // resource as a missing URL.
                               imageLoader.execute(it).drawable?.let {drawable ->
                                   imageViewContent.setImageDrawable(drawable)
                               } ?: imageViewContent.setImageResource(R.drawable.ma_notification_history_list_cell_no_image)
                           }
                       }
                   }
                } ?: imageViewContent.setImageResource(R.drawable.ma_notification_history_list_cell_no_image)

                // バインディング
                textViewMessage.text = remoteMessage.message
                textViewSendDatetime.text = remoteMessage.sendDate.dateTimeString

                root.setOnClickListener {
                    // The analytics event is sent only when the listener exists, returns true, and
                    // the message has a transitionParameter.
                    if(NautilusNotificationUi.notificationListItemOnClickListener?.onClickNotification(remoteMessage) == true) {
                        remoteMessage.transitionParameter?.let { param ->
                            NautilusAnalytics.sendEvent(
                                NautilusBasicAnalyticsEvent.TapPushListHistory(remoteMessage.pushId, remoteMessage.title, param)
                            )
                        }
                    }
                }

            }
        }
    }

}
