/*
 * Shows a list of shops. onViewCreated binds the layout and sets up the toolbar, the list adapter,
 * swipe-to-refresh and the state view. It then observes the view model's error, loading and
 * shop-list LiveData and asks the view model to load. Error and list updates both go through
 * changeShowContents, which picks the state view's state and whether the recycler is visible.
 * Loading updates choose between the full-screen loading state and the swipe spinner. The binding
 * is held only from onViewCreated to onDestroyView, so every later use goes through a null-safe
 * call.
 */
package com.seldedex.ma2.shop.view

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import coil.Coil
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.databinding.FragmentNautilusShopListBinding
import com.seldedex.ma2.shop.viewmodel.NautilusShopListViewModel
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusCommonRecyclerViewAdapter
import timber.log.Timber

class NautilusShopListFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = NautilusShopListFragment()
    }

    private val viewModel by viewModels<NautilusShopListViewModel>()
    private var binding: FragmentNautilusShopListBinding? = null
    private var adapter: NautilusShopListAdapter? = null

    private fun getAppCompatActivity(): AppCompatActivity? = activity as? AppCompatActivity
    /**
     * Resolves the theme's colorAccent into a TypedValue. Any failure, such as requireContext
     * throwing when no context is attached, yields null, and the swipe colors are then left as
     * they are.
     */
    private fun getSwipeRefreshColors(): TypedValue? = try {
        TypedValue()
            .also { requireContext().theme.resolveAttribute(android.R.attr.colorAccent, it, true) }
    } catch (ignored: Throwable) {
        null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nautilus_shop_list,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentNautilusShopListBinding.bind(view)
        binding?.apply {
            // Toolbar
            toolbar?.let { materialToolbar ->
                materialToolbar.title = NautilusShop.listScreenTitle
                materialToolbar.setNavigationOnClickListener {
                    getAppCompatActivity()?.onSupportNavigateUp()
                }
                getAppCompatActivity()?.apply {
                    setSupportActionBar(materialToolbar)
                    // The up arrow is shown only when there is somewhere to go back to: this
                    // activity is not the root of its task, or the fragment manager has back stack
                    // entries.
                    supportActionBar?.setDisplayHomeAsUpEnabled(!isTaskRoot || supportFragmentManager.backStackEntryCount > 0)
                }
            }
            // Adapter
            adapter = NautilusShopListAdapter(
                diffCallback = NautilusFavoriteShopComparator,
                imageLoader = Coil.imageLoader(requireContext()),
                titleElement = NautilusShop.listItemTitleElement,
                body1Element = NautilusShop.listItemBody1Element,
                body2Element = NautilusShop.listItemBody2Element,
                onListItemClickListener = object : NautilusCommonRecyclerViewAdapter.OnListItemClickListener<ShopForView> {
                    override fun onItemClick(v: View, item: ShopForView) {
                        (activity as? NautilusShopDetailActivityIntentCreator
                            ?: parentFragment as? NautilusShopDetailActivityIntentCreator)
                            ?.run {
                                // The detail intent is built from the tapped item's shopId. The
                                // activity is checked before the parent fragment, so if both
                                // implement the interface, the activity's intent is used.
                                startActivity(createShopDetailActivityIntent(requireActivity(), item.shopId))
                            }
                            ?: run {
                                // When neither the activity nor the parent fragment implements the
                                // interface, the tap only logs a warning, and only if Plank's log
                                // level allows Warn.
                                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                    Timber.w("IntentCreatorNotImplemented: NautilusShopDetailActivityIntentCreator が実装されていない")
                                }
                            }
                    }
                }
            )
            // RecyclerView
            recycler?.let { recyclerView ->
                LinearLayoutManager(requireContext()).let { layoutmanager ->
                    DividerItemDecoration(requireContext(), layoutmanager.orientation).apply {
                        // If the divider drawable cannot be loaded, the decoration keeps its
                        // default divider.
                        ContextCompat.getDrawable(requireContext(), R.drawable.ma_shop_list_divider)?.let {
                            setDrawable(it)
                        }
                    }.also {
                        recyclerView.adapter = adapter
                        recyclerView.layoutManager = layoutmanager
                        recyclerView.addItemDecoration(it)
                    }
                }
            }
            // Swipe Refresh
            swipeRefresh?.let { swipe ->
                getSwipeRefreshColors()?.let { typedValue ->
                    swipe.setColorSchemeColors(typedValue.data)
                }
                swipe.setOnRefreshListener {
                    // Pull-to-refresh and the state view's error and empty reload buttons all call
                    // the same updateShopList.
                    viewModel.updateShopList()
                }
            }
            // ListStateView
            listStateView?.let { listStateView ->
                // Set Texts
                listStateView.loading(
                    NautilusShop.listLoadingText
                )
                listStateView.error(
                    NautilusShop.listLoadErrorTitle,
                    NautilusShop.listLoadErrorMessage,
                    NautilusShop.listReloadButtonText
                ) {
                    viewModel.updateShopList()
                }
                listStateView.empty(
                    NautilusShop.listEmptyStateTitle,
                    NautilusShop.listEmptyStateMessage,
                    NautilusShop.listEmptyStateShowReloadButton,
                    NautilusShop.listReloadButtonText
                ) {
                    viewModel.updateShopList()
                }
            }
        }
        // LiveData: Error
        viewModel.error.observe(viewLifecycleOwner) {
            changeShowContents(error = it)
        }
        // LiveData: IsLoading
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            val isLoadingValue = isLoading == true
            // The full-screen loading state is shown only when loading starts while no
            // pull-to-refresh is in progress. A refresh the user started therefore keeps the
            // current list under the spinner instead.
            if (binding?.swipeRefresh?.isRefreshing != true && isLoadingValue) {
                binding?.listStateView?.state(ListLoadState.LOADING)
            }
            // This line can keep the spinner on but never turns it on. It stays refreshing only if
            // it already was and isLoading is still true, so a false or null value stops it.
            binding?.swipeRefresh?.isRefreshing = (binding?.swipeRefresh?.isRefreshing
                ?: false) && isLoadingValue
        }
        viewModel.shopList.observe(viewLifecycleOwner) { list ->
            changeShowContents(data = list)
        }
        // The first load is requested only after all three observers are registered.
        viewModel.updateShopList()
    }

    override fun onResume() {
        super.onResume()
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.ShowStoreList()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, for example while on the back stack, so the binding
        // is released here to stop views being held after destruction.
        binding = null
    }

    /**
     * Error takes priority over data. When there is no error, a null or empty list shows EMPTY,
     * and a list with items shows LOADED. For example, error=null with data=[] gives EMPTY and
     * hides the recycler, while a one-item list gives LOADED and shows it.
     */
    private fun changeShowContents(
        data: List<ShopForView>? = null,
        error: Throwable? = null
    ) {
        // Load 状態と、異常値確認
        val isNotEmptyData = data?.let { it.isNotEmpty() } ?: false
        val isError = error != null

        binding?.listStateView?.let { stateView ->
            when {
                isError -> {
                    stateView.state(ListLoadState.ERROR)
                    binding?.recycler?.visibility = View.GONE
                }
                !isNotEmptyData -> {
                    stateView.state(ListLoadState.EMPTY)
                    binding?.recycler?.visibility = View.GONE
                }
                else -> {
                    stateView.state(ListLoadState.LOADED)
                    binding?.recycler?.visibility = View.VISIBLE
                }
            }
        }


        // Only non-empty lists are submitted. After an empty result, the adapter still holds the
        // previous items while the recycler is hidden.
        if (data?.isNotEmpty() == true) {
            adapter?.submitList(data)
        }
    }
}
