package com.seldedex.ma2.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children

/**
 * A titled group of check boxes, one per text. The caller sets the title view, the orientation,
 * the texts, the boxes to check and whether they take input, then calls [loadItems];
 * [selectedIndices] tells which boxes are checked.
 */
class NautilusCheckBoxGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var titleView: TextView? = null
    private val boxContainer = LinearLayout(context).apply { orientation = VERTICAL }
    private var checkBoxTextList: List<String> = emptyList()
    private var initialSelectedIndices: List<Int>? = null
    private var checkBoxGroupEnabled: Boolean = true

    private val checkBoxes: List<CheckBox>
        get() = boxContainer.children.filterIsInstance<CheckBox>().toList()

    /**
     * The text of the title view, or null when none is set.
     */
    val checkBoxGroupTitle: CharSequence?
        get() = titleView?.text

    /**
     * The positions of the checked boxes, in order.
     */
    val selectedIndices: List<Int>?
        get() = checkBoxes.mapIndexedNotNull { index, box -> index.takeIf { box.isChecked } }

    init {
        orientation = VERTICAL
        addView(boxContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Puts [textView] over the boxes as the group's title, in place of any earlier one.
     */
    fun setCheckBoxGroupTitleTextView(textView: TextView) {
        titleView?.let { removeView(it) }
        titleView = textView
        addView(textView, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Lays the boxes out in a column or a row.
     */
    fun setCheckBoxGroupOrientation(type: LinearLayoutOrientationType) {
        boxContainer.orientation = type.orientation
    }

    /**
     * The texts of the boxes that [loadItems] makes.
     */
    fun setCheckBoxTextList(textList: List<String>) {
        checkBoxTextList = textList
    }

    fun setCheckBoxGroupEnabled(enabled: Boolean) {
        checkBoxGroupEnabled = enabled
        checkBoxes.forEach { it.isEnabled = enabled }
    }

    /**
     * Checks the boxes at [indices] and unchecks the others; null checks none.
     */
    fun setSelectedIndices(indices: List<Int>?) {
        initialSelectedIndices = indices
        checkBoxes.forEachIndexed { index, box -> box.isChecked = indices?.contains(index) == true }
    }

    /**
     * Makes one box per text, checked as [setSelectedIndices] asked.
     */
    fun loadItems() {
        boxContainer.removeAllViews()
        checkBoxTextList.forEachIndexed { index, text ->
            boxContainer.addView(CheckBox(context).apply {
                this.text = text
                isChecked = initialSelectedIndices?.contains(index) == true
                isEnabled = checkBoxGroupEnabled
            })
        }
    }
}
