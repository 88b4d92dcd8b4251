/*
 * Extends the standard link handling so that lifting a finger over a URLSpan in a TextView also
 * notifies one shared listener. Being a singleton object, every TextView using it shares the
 * listener in onTelTextLinkClickListener.
 */
package com.seldedex.ma2.shop.view

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 *　TextViewのTel:リンクがタップされた時にリスナーを呼び出すMovementMethod。
 *
 *　リスナーはTelリンクがタップされる度毎回呼び出される。Telリンクがタップされても他のリンクがタップされても呼び出される。
 */
internal object TelLinkMovementMethod : LinkMovementMethod() {

    /**
     * Telリンクがタップされた時に呼び出されるリスナー。
     */
    public var onTelTextLinkClickListener: OnTelTextLinkClickListener? = null

    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        event?.let {
            val action = it.action
            // Only down and up events are inspected; moves and cancels go straight to the parent.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) return super.onTouchEvent(
                widget,
                buffer,
                it
            )

            // Maps the touch into layout coordinates, e.g. touch x=120, left padding 16, scrollX 0
            // gives x=104; widget and buffer must be non-null here.
            val x = it.x.toInt() - widget!!.totalPaddingLeft + widget.scrollX
            val y = it.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val line = widget.layout.getLineForVertical(y)
            val off = widget.layout.getOffsetForHorizontal(line, x.toFloat())

            val link = buffer!!.run {
                getSpans(off, off, ClickableSpan::class.java)
            }
            if (link.isNotEmpty()) {
                val selected = link[0]
                // Firing only on up gives one call per tap, and only when the first span at the
                // offset is a URLSpan.
                if (action == MotionEvent.ACTION_UP && selected is URLSpan) {
                    onTelTextLinkClickListener?.onLinkClicked()
                }
            }
        }
        // The parent always runs afterwards, so the link's own click still happens.
        return super.onTouchEvent(widget, buffer, event)
    }
}
