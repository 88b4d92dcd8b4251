/*
 * Hosts the prefecture picker inside its activity and returns the chosen prefecture to whichever
 * screen started that activity. The initial selection comes from the activity-scoped
 * PrefectureViewModel and is handed to NautilusPrefectureAdapter, which calls back into onClick.
 * onClick stores the code as an int array under a key shared with NautilusShopCodes, sets
 * RESULT_OK and finishes the activity. PrefectureResultContract lets the caller launch that
 * activity and read the array back as a list. The view binding exists only between onCreateView
 * and onDestroyView.
 */
package com.seldedex.ma2.shop.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.databinding.FragmentNautilusPrefectureBinding
import com.seldedex.ma2.shop.view.NautilusPrefectureAdapter.OnPrefectureCodeClickListener
import com.seldedex.ma2.shop.viewmodel.PrefectureViewModel

class NautilusPrefectureFragment : Fragment(), OnPrefectureCodeClickListener {

    companion object {

        /**
         * Both onClick and PrefectureResultContract use this key, so the writer and the reader of
         * the result always agree.
         */
        private const val RESULT_SELECTED_PREF_CODE_LIST =
            NautilusShopCodes.ARG_SELECTED_PREF_CODE_LIST

        /**
         * A new instance for fragment NautilusPrefectureFragment.
         */
        @JvmStatic
        fun newInstance(): NautilusPrefectureFragment = NautilusPrefectureFragment()

    }

    private var _binding: FragmentNautilusPrefectureBinding? = null

    /**
     * The scope is the hosting activity, so this fragment shares the instance with anything else
     * in that activity that reads the same view model type.
     */
    private val viewModel: PrefectureViewModel by activityViewModels()

    /**
     * This property is only valid between onCreateView and
     * onDestroyView.
     */
    private val binding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNautilusPrefectureBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = binding.toolbar
        toolbar.title = NautilusShop.tagFilteringPrefectureSectionHeaderText
        // The navigation icon defers to the activity's onSupportNavigateUp; if the host is not an
        // AppCompatActivity, the tap does nothing.
        toolbar.setNavigationOnClickListener {
            (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
        }
        (requireActivity() as? AppCompatActivity)?.let {
            it.setSupportActionBar(toolbar)
            // When this activity is not the task root there is a screen beneath it, so the up
            // arrow is always shown. When it is the root, the arrow is shown only if the fragment
            // back stack has entries.
            if (it.isTaskRoot) {
                // スタックがある場合のみ戻るボタンを出す
                if (it.supportFragmentManager.backStackEntryCount > 0) {
                    it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                } else {
                    it.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                }
            } else {
                it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }

        with(binding) {
            // A new adapter is created every time the view is created, using the selection the
            // view model holds at that moment.
            recycler.adapter = NautilusPrefectureAdapter(viewModel.getSelectedPrefectureCodeList())
                .also { adapter -> adapter.setOnPrefectureCodeClickListener(this@NautilusPrefectureFragment) }
            recycler.layoutManager = LinearLayoutManager(requireContext())
        }
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume, including a return from the background, not only on first
        // display.
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.ShowStoreSearchAreaSelect()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment holds no reference to the destroyed view hierarchy.
        _binding = null
    }

    override fun onClick(prefectureCode: Int?) {
        val activity = requireActivity()
        val result = Intent().apply {
            // A null code, from the "no selection" row, stores a null array.
            // PrefectureResultContract then returns null, the same value it returns when the
            // result is not RESULT_OK. Any other code becomes a one-element array, so for example
            // code 13 is read back as [13].
            putExtra(RESULT_SELECTED_PREF_CODE_LIST, prefectureCode?.let { intArrayOf(it) })
        }
        activity.setResult(Activity.RESULT_OK, result)
        activity.finish()
    }

    class PrefectureResultContract : ActivityResultContract<Intent?, List<Int>?>() {
        /**
         * The caller must pass a fully built Intent; a null input throws here.
         */
        override fun createIntent(context: Context, input: Intent?): Intent = input!!
        override fun parseResult(resultCode: Int, intent: Intent?): List<Int>? = when {
            resultCode == Activity.RESULT_OK -> {
                intent?.getIntArrayExtra(RESULT_SELECTED_PREF_CODE_LIST)?.toList()
            }
            else -> null
        }
    }
}
