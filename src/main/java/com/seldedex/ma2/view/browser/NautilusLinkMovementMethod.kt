package com.seldedex.ma2.view.browser

import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Opens the links of a text with [NautilusWebHelper] in the way [browseType] says, and tells the
 * listener of each link tapped.
 */
class NautilusLinkMovementMethod(private val browseType: URLBrowseType) : LinkMovementMethod() {

    interface OnTextLinkClickListener {
        /**
         * @param transition the URL of the link tapped.
         */
        fun onLinkClicked(transition: String)
    }

    var onTextLinkClickListener: OnTextLinkClickListener? = null
        @JvmName("assignOnTextLinkClickListener") set

    fun setOnTextLinkClickListener(listener: OnTextLinkClickListener?) {
        onTextLinkClickListener = listener
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event)
        }
        // Touch coordinates into layout coordinates: minus padding, plus scroll.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return super.onTouchEvent(widget, buffer, event)
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
            ?: return super.onTouchEvent(widget, buffer, event)

        onTextLinkClickListener?.onLinkClicked(link.url)
        NautilusWebHelper.launchUrl(widget.context, Uri.parse(link.url), browseType)
        return true
    }
}
