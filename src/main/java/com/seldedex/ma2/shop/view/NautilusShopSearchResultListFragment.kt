/*
 * Shows the shop search results from the activity-scoped ShopListViewModel in a RecyclerView and
 * opens the shop detail screen when a row is tapped. Each emission of viewModel.shopList replaces
 * the contents of the local shopList in place, updates the empty-state text, and then redraws the
 * adapter. A non-null emission of viewModel.error shows one error dialog. Both flows are collected
 * in viewLifecycleOwner.lifecycleScope, so collection stops when the view is destroyed. The
 * binding is only usable between onCreateView and onDestroyView.
 */
package com.seldedex.ma2.shop.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import coil.Coil
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.databinding.FragmentNautilusShopSearchResultListBinding
import com.seldedex.ma2.shop.viewmodel.ShopListViewModel
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.NautilusCommonRecyclerViewAdapter
import com.seldedex.ma2.view.NautilusErrorDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

/**
 * 一度アダプターに登録されたリスト行をリストに表示する。
 */
class NautilusShopSearchResultListFragment : Fragment() {

    /**
     * Set to null in onDestroyView so the fragment does not keep the old view tree after its view
     * is gone.
     */
    private var _binding: FragmentNautilusShopSearchResultListBinding? = null
    // onCreateView() ～ onDestroyView() にかけてのみ有効
    private val binding get() = _binding!!
    /**
     * This is a getter, so NautilusShop.config is read again on every access rather than cached.
     */
    private val config get() = NautilusShop.config

    /**
     * Scoped to the host activity, so any fragment in that activity that asks for
     * ShopListViewModel gets this same instance.
     */
    private val viewModel: ShopListViewModel by activityViewModels()
    private lateinit var recyclerAdapter: NautilusShopSearchResultAdapter
    /**
     * Cleared and refilled in place on each emission, so this field always refers to the same list
     * object that was handed to the adapter.
     */
    private val shopList: ArrayList<ShopForView> = ArrayList()  // Viewに表示するリストはこれを使う

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNautilusShopSearchResultListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is rebuilt in every onViewCreated, because a recreated view brings a new
        // RecyclerView.
        recyclerAdapter = NautilusShopSearchResultAdapter(
            config, Coil.imageLoader(requireActivity()), shopList)

        recyclerAdapter.setOnClickListener (object: NautilusCommonRecyclerViewAdapter.OnListItemClickListener<ShopForView> {
            override fun onItemClick(v: View, item: ShopForView) {
                val activity = requireActivity()
                // The activity is checked first, then the parent fragment. If neither implements
                // the creator, the click is dropped, and a warning is logged only when
                // Plank.logLevel allows Warn.
                val creator = (activity as? NautilusShopDetailActivityIntentCreator)
                    ?: (parentFragment as? NautilusShopDetailActivityIntentCreator)
                if (creator == null) {
                    if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                        Timber.w("IntentCreatorNotImplemented: NautilusShopDetailActivityIntentCreatorが実装されていない")
                    }
                    return
                }
                val intent = creator.createShopDetailActivityIntent(requireActivity(), item.shopId)
                startActivity(intent)
            }
        })
        val recyclerView = binding.recycler
        recyclerView.adapter = recyclerAdapter
        val layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.layoutManager = layoutManager
        // The orientation comes from a new LinearLayoutManager, which defaults to vertical and so
        // matches the layout manager set above. If the drawable is null, the default divider is
        // kept.
        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager(requireActivity()).orientation).also {
            val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ma_shop_list_divider)
            if (drawable != null) {
                it.setDrawable(drawable)
            }
        })

        // ViewModelを監視する
        viewModel.shopList.onEach { result ->
            shopList.clear()
            shopList.addAll(result)
            // The empty text is updated from the refilled list before the redraw, so both reflect
            // the same data.
            setEmptyTextView()
            // The whole list is redrawn because every item may have been replaced.
            recyclerAdapter.notifyDataSetChanged()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.error.onEach {
            // A null value means there is no error, so nothing is shown.
            if (it == null) return@onEach

            val fm = parentFragmentManager
            val dialog = fm.findFragmentByTag(TAG_DIALOG_SEARCH_MAP_ERROR)
            // If a dialog with this tag is already attached, repeated errors do not stack further
            // dialogs.
            if (dialog != null) return@onEach

            NautilusErrorDialogFragment.newInstance(
                config.searchMapErrorDialogTitle,
                config.searchMapErrorDialogLoadErrorMessage,
                config.searchMapErrorDialogCloseButtonText)
                .show(fm, TAG_DIALOG_SEARCH_MAP_ERROR)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // After this, reading binding throws through the !! in its getter.
        _binding = null
    }

    /**
     * Reads binding, so this may only run while the view exists, which is the case inside the
     * viewLifecycleOwner-scoped collector.
     */
    private fun setEmptyTextView() {
        with(binding.emptyText){
            if (shopList.isEmpty()) {
                text = config.searchListEmptyStateText
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * The same tag is used both to look up an existing dialog and to show a new one.
         */
        private const val TAG_DIALOG_SEARCH_MAP_ERROR = "TAG_DIALOG_SEARCH_MAP_ERROR"

        /**
         * Use this factory method to create a new instance of this fragment.
         *
         * @return A new instance of fragment NautilusShopSearchResultListFragment.
         */
        @JvmStatic
        fun newInstance() = NautilusShopSearchResultListFragment()
    }
}
