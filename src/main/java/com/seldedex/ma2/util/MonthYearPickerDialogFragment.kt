/*
 * Shows a dialog with two number pickers for month and year, preset from the given date, and
 * reports the choice through a DatePickerDialog.OnDateSetListener. The listener has to be supplied
 * through setListener. If none is set, pressing OK only closes the dialog without reporting
 * anything.
 */
package com.seldedex.ma2.util

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.seldedex.ma2.databinding.DialogMonthYearPickerBinding
import java.util.Calendar
import java.util.Date

class MonthYearPickerDialogFragment(
    private val date: Date = Date(),
) : DialogFragment() {

    /**
     * This is assigned in onCreateDialog, so reading it before the dialog is created throws.
     */
    private lateinit var binding: DialogMonthYearPickerBinding

    companion object {
        private const val MIN_YEAR = 1900
    }

    private var listener: DatePickerDialog.OnDateSetListener? = null

    fun setListener(listener: DatePickerDialog.OnDateSetListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogMonthYearPickerBinding.inflate(requireActivity().layoutInflater)
        val calendar = Calendar.getInstance()
        calendar.time = date

        // 年月のセレクタを設定
        binding.pickerMonth.apply {
            minValue = 1
            maxValue = 12
            // Calendar.MONTH is zero-based, so March (2) is shown as 3.
            value = calendar[Calendar.MONTH] + 1
            displayedValues = (1..12).map { it.toString() }.toTypedArray()
        }

        binding.pickerYear.apply {
            val year = calendar[Calendar.YEAR]
            // The allowed years run from 1900 to the current year. A preset date outside that
            // range falls outside the picker's bounds.
            minValue = MIN_YEAR
            maxValue = Calendar.getInstance().get(Calendar.YEAR)
            value = year
        }

        return AlertDialog.Builder(requireContext())
            .setTitle("年月を選択")
            .setView(binding.root)
            .setPositiveButton("OK") { _, _ ->
                val listener = listener ?: return@setPositiveButton
                // The month is passed one-based (1–12) and the day is always 1. This differs from
                // DatePickerDialog's own zero-based month, so listeners must read the month as
                // 1–12.
                listener.onDateSet(null, binding.pickerYear.value, binding.pickerMonth.value, 1)
            }
            .setNegativeButton("キャンセル") { _, _ ->
                dialog?.cancel()
            }
            .create()
    }
}
