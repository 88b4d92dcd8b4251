package com.seldedex.ma2.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * A titled spinner. The caller sets the title, the orientation, the adapter and whether the
 * spinner takes input, then calls [loadItems]; [selectedIndex] tells the choice made.
 */
class NautilusSpinnerGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context).apply {
        setTextColor(ContextCompat.getColor(context, R.color.ma2_view_text_primary))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTypeface(typeface, Typeface.BOLD)
        visibility = View.GONE
    }
    private val spinner = Spinner(context)

    /**
     * The title over (or beside) the spinner; null or empty hides it.
     */
    var spinnerGroupTitle: String? = null
        set(value) {
            field = value
            titleView.text = value
            titleView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    /**
     * Whether the title stands over the spinner or beside it.
     */
    var spinnerGroupOrientation: LinearLayoutOrientationType = LinearLayoutOrientationType.VERTICAL
        set(value) {
            field = value
            orientation = value.orientation
        }

    /**
     * The choices; the spinner shows them after [loadItems].
     */
    var spinnerAdapter: ArrayAdapter<String>? = null

    var spinnerGroupEnabled: Boolean = true
        set(value) {
            field = value
            spinner.isEnabled = value
        }

    /**
     * The position of the chosen item, or null when nothing is chosen.
     */
    val selectedIndex: Int?
        get() = spinner.selectedItemPosition.takeIf { it != AdapterView.INVALID_POSITION }

    init {
        orientation = spinnerGroupOrientation.orientation
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(spinner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Hands [spinnerAdapter] to the spinner.
     */
    fun loadItems() {
        spinner.adapter = spinnerAdapter
    }

    /**
     * Chooses the item at [index]; an index outside the items keeps the current choice.
     */
    fun setSelection(index: Int) {
        if (index in 0 until (spinner.adapter?.count ?: 0)) {
            spinner.setSelection(index)
        }
    }
}
