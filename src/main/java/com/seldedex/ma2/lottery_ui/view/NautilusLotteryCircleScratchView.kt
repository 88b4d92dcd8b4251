package com.seldedex.ma2.lottery_ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.seldedex.ma2.lottery_ui.R
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max

/**
 * The cover of a scratch card: a solid layer that a finger rubs away in circles of the scratching
 * area radius, showing what lies under the view. The scratched part is tracked on a grid of
 * cells, and the listener is told the scratched percentage (0-100) whenever it grows.
 */
class NautilusLotteryCircleScratchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface ScratchingListener {
        fun onScratchingPercentChanged(percent: Int)
    }

    private companion object {
        /** Edge of a grid cell, in dp. */
        const val CELL_DP = 4f
        const val DEFAULT_RADIUS_DP = 20
    }

    private val density = resources.displayMetrics.density
    private val cellSize = CELL_DP * density
    private var radius = DEFAULT_RADIUS_DP * density
    private var listener: ScratchingListener? = null

    private var cover: Bitmap? = null
    private var coverCanvas: Canvas? = null
    private val coverColor = ContextCompat.getColor(context, R.color.ma_lottery_scratch_card_cover)
    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private var columns = 0
    private var rows = 0
    private var scratched = BooleanArray(0)
    private var scratchedCount = 0
    private var lastPercent = 0
    private var lastX = Float.NaN
    private var lastY = Float.NaN

    /**
     * Sets the radius of the area that one touch scratches away, in dp.
     */
    fun setScratchingAreaRadius(radiusDp: Int) {
        radius = radiusDp * density
    }

    fun setScratchingListener(listener: ScratchingListener?) {
        this.listener = listener
    }

    /** The scratched share of the card, 0-100. */
    val scratchedPercent: Int
        get() = if (scratched.isEmpty()) 0 else scratchedCount * 100 / scratched.size

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0) return
        // A new size starts a fresh cover.
        cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
            it.eraseColor(coverColor)
            coverCanvas = Canvas(it)
        }
        columns = ceil(w / cellSize).toInt()
        rows = ceil(h / cellSize).toInt()
        scratched = BooleanArray(columns * rows)
        scratchedCount = 0
        lastPercent = 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        cover?.let { canvas.drawBitmap(it, 0f, 0f, null) } ?: canvas.drawColor(coverColor)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                lastX = event.x
                lastY = event.y
                scratch(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                for (i in 0 until event.historySize) {
                    scratchTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                scratchTo(event.x, event.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                lastX = Float.NaN
                lastY = Float.NaN
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
            }
            else -> return false
        }
        invalidate()
        notifyPercent()
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /** Scratches along the line from the last point to ([x], [y]), so fast moves leave no gaps. */
    private fun scratchTo(x: Float, y: Float) {
        if (lastX.isNaN()) {
            scratch(x, y)
        } else {
            val steps = max(1, ceil(hypot(x - lastX, y - lastY) / (radius / 2)).toInt())
            for (step in 1..steps) {
                scratch(lastX + (x - lastX) * step / steps, lastY + (y - lastY) * step / steps)
            }
        }
        lastX = x
        lastY = y
    }

    private fun scratch(x: Float, y: Float) {
        coverCanvas?.drawCircle(x, y, radius, erasePaint)
        if (scratched.isEmpty()) return
        val fromColumn = ((x - radius) / cellSize).toInt().coerceIn(0, columns - 1)
        val toColumn = ((x + radius) / cellSize).toInt().coerceIn(0, columns - 1)
        val fromRow = ((y - radius) / cellSize).toInt().coerceIn(0, rows - 1)
        val toRow = ((y + radius) / cellSize).toInt().coerceIn(0, rows - 1)
        for (row in fromRow..toRow) {
            for (column in fromColumn..toColumn) {
                // A cell counts as scratched when its centre lies within the circle.
                val index = row * columns + column
                if (!scratched[index] &&
                    hypot((column + 0.5f) * cellSize - x, (row + 0.5f) * cellSize - y) <= radius
                ) {
                    scratched[index] = true
                    scratchedCount++
                }
            }
        }
    }

    private fun notifyPercent() {
        val percent = scratchedPercent
        if (percent > lastPercent) {
            lastPercent = percent
            listener?.onScratchingPercentChanged(percent)
        }
    }
}
