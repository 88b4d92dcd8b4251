/*
 * Shows a keyword input and the saved search history, and returns the chosen word to the calling
 * activity as its result. The history comes from a ShopSearchHistoryViewModel shared at activity
 * scope, and its flow refills a list that the adapter reads directly. Pressing search on the
 * keyboard and tapping a history row both go through returnShopSearchWordResult, which sets
 * RESULT_OK and finishes the activity; ShopSearchWordResultContract reads that word back on the
 * caller's side. Deletion goes to the view model, and the refreshed list arrives through the same
 * flow.
 */
package com.seldedex.ma2.shop.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.config.NautilusShopConfig
import com.seldedex.ma2.shop.databinding.FragmentNautilusShopSearchWordBinding
import com.seldedex.ma2.shop.viewmodel.ShopSearchHistoryViewModel
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NautilusShopSearchWordFragment : Fragment(), NautilusShopSearchWordListAdapter.OnShopSearchWordHistoryClickListener {
    companion object {
        /**
         * Extra key shared by returnShopSearchWordResult and the contract's parseResult; both
         * sides must use the same key.
         */
        private const val RESULT_SEARCH_WORD = "resultSearchWord"

        @JvmStatic
        fun newInstance() = NautilusShopSearchWordFragment()

    }

    private var _binding: FragmentNautilusShopSearchWordBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; access outside that window throws a
     * NullPointerException.
     */
    private val binding: FragmentNautilusShopSearchWordBinding
        get() = _binding!!
    private val config: NautilusShopConfig
        get() = NautilusShop.config
    /**
     * Scoped to the host activity, so the same instance outlives this fragment's view being
     * recreated.
     */
    private val viewModel: ShopSearchHistoryViewModel by activityViewModels {
        requireActivity().defaultViewModelProviderFactory
    }
    /**
     * The adapter keeps this same list instance, so it is updated in place and never reassigned.
     */
    private val wordHistoryList: MutableList<String> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNautilusShopSearchWordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = NautilusShopSearchWordListAdapter(wordHistoryList)
        adapter.setOnShopSearchWordHistoryClickListener(this)

        val layoutManager = LinearLayoutManager(requireContext())
        val dividerItemDecoration = DividerItemDecoration(requireContext(), layoutManager.orientation)

        binding.textInputEditSearch.hint = config.searchKeywordTextfieldPlaceholderText
        binding.textInputEditSearch.setOnEditorActionListener { editText, actionId, _ ->
            Plank.d { "setOnEditorActionListener actionId:$actionId" }
            // Only the search action is consumed; other actions return false so default handling
            // runs. The text is returned as is, even when empty.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                returnShopSearchWordResult(editText.text.toString())
                true
            } else {
                false
            }
        }

        binding.buttonCancel.text = config.searchKeywordCancelButtonTitle
        binding.buttonCancel.setOnClickListener {
            requireActivity().finish()
        }

        binding.textViewTitle.text = config.searchKeywordTableHeaderText

        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = layoutManager
        binding.recycler.addItemDecoration(dividerItemDecoration)

        // Collection is tied to the view lifecycle, so it stops when the view is destroyed and no
        // update reaches an adapter from a stale view.
        viewModel.wordHistoryList.onEach {
            wordHistoryList.clear()
            wordHistoryList.addAll(it)

            Plank.d { "update wordHistoryList:$wordHistoryList" }

            adapter.notifyDataSetChanged()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onBodyClick(word: String) {
        returnShopSearchWordResult(word)
    }

    override fun onDeleteButtonClick(word: String) {
        // The analytics event goes out before deletion; the list refresh arrives later through the
        // flow.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapStoreKeywordSearchHistoryDelete(word))
        viewModel.deleteShopSearchWordFromHistory(word)
    }

    private fun returnShopSearchWordResult(word: String) {
        val intent = Intent().putExtra(RESULT_SEARCH_WORD, word)
        requireActivity().also {
            it.setResult(Activity.RESULT_OK, intent)
            it.finish()
        }
    }

    /**
     * createIntent needs a non-null input Intent and throws otherwise; parseResult yields the word
     * only for RESULT_OK, and null for any other code or a missing extra.
     */
    class ShopSearchWordResultContract : ActivityResultContract<Intent?, String?>() {
        override fun createIntent(context: Context, input: Intent?): Intent {
            return input!!
        }

        override fun parseResult(resultCode: Int, intent: Intent?): String? {
            Plank.d { "ShopSearchWordResultContract.parseResult resultCode:$resultCode" }
            return if (resultCode == Activity.RESULT_OK) {
                intent?.getStringExtra(RESULT_SEARCH_WORD)
            } else {
                null
            }
        }
    }
}
