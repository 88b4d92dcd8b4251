package com.seldedex.ma2.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Lies over a list and shows its loading, empty or error state. The texts and the reload actions
 * are set once through [loading], [error] and [empty]; [state] then switches between them. In the
 * [ListLoadState.LOADED] state the view hides, and so it does until [state] is first called.
 */
class NautilusListStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The texts and the reload action of the empty or the error state.
     */
    private class MessageState(
        val title: String?,
        val message: String?,
        val isShowReloadButton: Boolean,
        val reloadText: String?,
        val onClickReload: () -> Unit
    )

    private val loadingGroup: View
    private val loadingText: TextView
    private val messageGroup: View
    private val titleText: TextView
    private val messageText: TextView
    private val reloadButton: Button

    private var loadingMessage: String? = null
    private var errorState: MessageState? = null
    private var emptyState: MessageState? = null

    /**
     * The state shown now; null until [state] is first called.
     */
    var currentState: ListLoadState? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.view_nautilus_list_state, this, true)
        loadingGroup = findViewById(R.id.ma2_list_state_loading_group)
        loadingText = findViewById(R.id.ma2_list_state_loading_text)
        messageGroup = findViewById(R.id.ma2_list_state_message_group)
        titleText = findViewById(R.id.ma2_list_state_title)
        messageText = findViewById(R.id.ma2_list_state_message)
        reloadButton = findViewById(R.id.ma2_list_state_reload_button)
        setBackgroundColor(ContextCompat.getColor(context, R.color.ma2_view_state_background))
        // Taps on the state must not reach the list behind it.
        isClickable = true
        visibility = View.GONE
    }

    /**
     * Sets the text shown under the loading indicator.
     */
    fun loading(text: String?) {
        loadingMessage = text
        if (currentState == ListLoadState.LOADING) state(ListLoadState.LOADING)
    }

    /**
     * Sets the error state: its title, message and the reload button, which always shows.
     */
    fun error(title: String?, message: String?, reloadText: String?, onClickReload: () -> Unit) {
        errorState = MessageState(title, message, true, reloadText, onClickReload)
        if (currentState == ListLoadState.ERROR) state(ListLoadState.ERROR)
    }

    /**
     * Sets the empty state: its title, message and, when [isShowReloadButton], the reload button.
     */
    fun empty(
        title: String?,
        message: String?,
        isShowReloadButton: Boolean,
        reloadText: String?,
        onClickReload: () -> Unit
    ) {
        emptyState = MessageState(title, message, isShowReloadButton, reloadText, onClickReload)
        if (currentState == ListLoadState.EMPTY) state(ListLoadState.EMPTY)
    }

    /**
     * Shows [state]. A reload tap runs the action that [error] or [empty] set; the caller shows the
     * loading state itself when it starts loading again.
     */
    fun state(state: ListLoadState) {
        currentState = state
        when (state) {
            ListLoadState.LOADING -> {
                visibility = View.VISIBLE
                messageGroup.visibility = View.GONE
                loadingGroup.visibility = View.VISIBLE
                loadingText.text = loadingMessage
                loadingText.visibility = if (loadingMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            ListLoadState.LOADED -> {
                visibility = View.GONE
            }
            ListLoadState.ERROR -> showMessage(errorState)
            ListLoadState.EMPTY -> showMessage(emptyState)
        }
    }

    private fun showMessage(messageState: MessageState?) {
        visibility = View.VISIBLE
        loadingGroup.visibility = View.GONE
        messageGroup.visibility = View.VISIBLE
        titleText.text = messageState?.title
        messageText.text = messageState?.message
        reloadButton.text = messageState?.reloadText
        reloadButton.visibility = if (messageState?.isShowReloadButton == true) View.VISIBLE else View.GONE
        reloadButton.setOnClickListener { messageState?.onClickReload?.invoke() }
    }
}
