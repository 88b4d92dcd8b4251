/*
 * Draws numberOfPages filled circles of one radius in a row, spaced by a fixed gap and centred
 * inside the padding, with the dot at currentPage in its own colour. The setters only store values
 * and ask for a redraw. setNumberOfPages also asks for a new layout, because onMeasure sizes the
 * view from dotsWidth and the dot diameter.
 */
package com.seldedex.ma2.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

/**
 * A row of dots, one per page of a pager, with the current page's dot in its own colour.
 */
class NautilusPageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val radius = resources.getDimension(R.dimen.ma2_view_page_indicator_radius)
    private val spacing = resources.getDimension(R.dimen.ma2_view_page_indicator_spacing)

    /**
     * setNumberOfPages turns a negative count into 0, which draws no dots and adds no width.
     */
    private var numberOfPages = 0
    /**
     * Not bounded; a page outside 0 until numberOfPages leaves every dot in the plain colour.
     */
    private var currentPage = 0
    @ColorInt
    private var pageIndicatorColor = ContextCompat.getColor(context, R.color.ma2_view_page_indicator)
    @ColorInt
    private var currentPageIndicatorColor = ContextCompat.getColor(context, R.color.ma2_view_page_indicator_current)

    fun setNumberOfPages(pages: Int) {
        numberOfPages = pages.coerceAtLeast(0)
        requestLayout()
        invalidate()
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
        invalidate()
    }

    fun setPageIndicatorColor(@ColorInt color: Int) {
        pageIndicatorColor = color
        invalidate()
    }

    fun setCurrentPageIndicatorColor(@ColorInt color: Int) {
        currentPageIndicatorColor = color
        invalidate()
    }

    /**
     * For example, 3 pages with radius 4 and spacing 6 give 3 × 8 + 2 × 6 = 36.
     */
    private val dotsWidth: Float
        get() = if (numberOfPages == 0) 0f else numberOfPages * radius * 2 + (numberOfPages - 1) * spacing

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = paddingLeft + paddingRight + dotsWidth.toInt()
        val height = paddingTop + paddingBottom + (radius * 2).toInt()
        // resolveSize keeps the wanted size within what the parent allows.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The dots are centred in the space inside the padding.
        val innerWidth = width - paddingLeft - paddingRight
        // Centre of the first dot; with width 100, no padding and dotsWidth 36 it is 32 + 4 = 36,
        // and the next dots sit at 50 and 64.
        val startX = paddingLeft + (innerWidth - dotsWidth) / 2 + radius
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (page in 0 until numberOfPages) {
            paint.color = if (page == currentPage) currentPageIndicatorColor else pageIndicatorColor
            canvas.drawCircle(startX + page * (radius * 2 + spacing), centerY, radius, paint)
        }
    }
}
