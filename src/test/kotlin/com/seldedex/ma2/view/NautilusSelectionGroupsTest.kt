/*
 * Checks NautilusSpinnerGroup and NautilusCheckBoxGroup as plain views in a Robolectric activity:
 * each is configured, set as content, then loadItems builds its children. The spinner group
 * reports the chosen position and keeps it when given -1; the checkbox group starts from the
 * preselected indices, treats clicks as toggles and can disable every box at once.
 */
package com.seldedex.ma2.view

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NautilusSelectionGroupsTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Walks the view tree depth-first and collects checkboxes in child order, which is why the
     * list lines up with the texts given to the group.
     */
    private fun View.checkBoxes(): List<CheckBox> = when (this) {
        is CheckBox -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).checkBoxes() }
        else -> emptyList()
    }

    @Test
    fun spinnerGroupReportsTheChosenItem() {
        val group = NautilusSpinnerGroup(activity).apply {
            spinnerGroupTitle = "Gender"
            spinnerAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item).apply {
                addAll(listOf("Choose", "Female", "Male"))
            }
        }
        activity.setContentView(group)
        group.loadItems()
        assertEquals(0, group.selectedIndex)

        group.setSelection(2)
        assertEquals(2, group.selectedIndex)
        // a missing answer (-1) keeps the choice
        group.setSelection(-1)
        assertEquals(2, group.selectedIndex)
    }

    @Test
    fun checkBoxGroupReportsTheCheckedBoxes() {
        val group = NautilusCheckBoxGroup(activity).apply {
            setCheckBoxTextList(listOf("Food", "Drinks", "Clothes"))
            setSelectedIndices(listOf(1))
        }
        activity.setContentView(group)
        group.loadItems()
        assertEquals(listOf(1), group.selectedIndices)

        val boxes = group.checkBoxes()
        assertEquals(listOf("Food", "Drinks", "Clothes"), boxes.map { it.text.toString() })
        boxes[2].performClick()
        boxes[1].performClick()
        // Clicking box 2 checks it and clicking box 1 unchecks the preselected one, leaving only
        // index 2.
        assertEquals(listOf(2), group.selectedIndices)

        group.setCheckBoxGroupEnabled(false)
        assertFalse(boxes.any { it.isEnabled })
    }
}
