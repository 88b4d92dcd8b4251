/*
 * Shows the activity's favorite shops as a paged list with a toolbar, divider lines,
 * pull-to-refresh and a loading, error and empty state view, all driven by the shared view model's
 * loadState. The view model reports how loading the favorite ID list went, and ID_LIST_NOT_EMPTY
 * starts feeding favoriteShopListFlow into the adapter. The adapter's own load states are then
 * written back into the same loadState as FIND_SHOP_* values, which the first collector renders.
 * Tapping a row builds an intent through the activity or parent fragment and launches it through a
 * lifecycle observer, and a returned result reloads the ID list.
 */
package com.seldedex.ma2.shop.view

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import coil.Coil
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.databinding.FragmentNautilusFavoriteShopListBinding
import com.seldedex.ma2.shop.viewmodel.FavoriteShopListViewModel
import com.seldedex.ma2.shop.viewmodel.FavoriteShopListViewModel.FavoriteShopLoadState
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * お気に入り店舗一覧画面
 */
class NautilusFavoriteShopListFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws if read outside that
     * window.
     */
    private var _binding: FragmentNautilusFavoriteShopListBinding? = null
    private val binding get() = _binding!!

    /**
     * Rebuilt on every onViewCreated, so a recreated view never reuses the old adapter.
     */
    internal lateinit var pagingAdapter: NautilusFavoriteShopAdapter

    /**
     * Scoped to the activity, so its state outlives this view and is shared with other fragments
     * of the same activity; this fragment also writes loadState.
     */
    internal val viewModel: FavoriteShopListViewModel by activityViewModels()
    /**
     * Created once per fragment instance, not once per view.
     */
    private lateinit var observer: FavoriteShopFragmentLifecycleObserver
    /**
     * Holds the current collection of favoriteShopListFlow, so a later ID_LIST_NOT_EMPTY can
     * cancel it before starting another.
     */
    private var pagingJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNautilusFavoriteShopListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs again when the view is recreated, and this guard keeps the launcher
        // registration to one. addObserver brings the observer up to the current state, so its
        // onCreate runs at once while the fragment is not yet started, as registry.register with
        // an owner requires.
        if (!::observer.isInitialized) {
            val registry: ActivityResultRegistry = requireActivity().activityResultRegistry
            observer = FavoriteShopFragmentLifecycleObserver(registry)
            lifecycle.addObserver(observer)
        }
        // ツールバー
        binding.toolbar.apply {
            title = NautilusShop.favoriteListScreenTitle
            setNavigationOnClickListener {
                (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
            }
        }
        (requireActivity() as? AppCompatActivity)?.apply {
            setSupportActionBar(binding.toolbar)
            // The up arrow is hidden only when this activity is the task root and its back stack
            // is empty, for example when it is opened as the first screen.
            if (isTaskRoot) {
                if (this.supportFragmentManager.backStackEntryCount > 0) {
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                } else {
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                }
            } else {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }

        // アダプター作成
        val imageLoader = Coil.imageLoader(requireActivity())
        pagingAdapter = NautilusFavoriteShopAdapter(
            imageLoader,
            titleElement = NautilusShop.favoriteListItemTitleElement,
            body1Element = NautilusShop.favoriteListItemBody1Element,
            body2Element = NautilusShop.favoriteListItemBody2Element,
            diffCallback = NautilusFavoriteShopComparator
        )
        // Bound to the view lifecycle, so collection stops when the view is destroyed.
        viewModel.locationAvailable.onEach {
            pagingAdapter.setLocationAvailable(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        pagingAdapter.setOnFavoriteShopItemClickListener(
            object : NautilusFavoriteShopAdapter.OnFavoriteShopItemClickListener {
                override fun onFavoriteShopItemClick(shopId: Int) {
                    // The activity is tried first and then the parent fragment; if neither
                    // provides the intent, the tap is only logged.
                    val creator = requireActivity() as? NautilusShopDetailActivityIntentCreator
                        ?: parentFragment as? NautilusShopDetailActivityIntentCreator
                    if (creator == null) {
                        Plank.w("IntentCreatorNotImplemented: NautilusShopDetailActivityIntentCreatorが実装されていない")
                        return
                    }
                    val intent = creator.createShopDetailActivityIntent(requireActivity(), shopId)
                    // Goes through the observer's launcher so the result callback can reload the
                    // favorites.
                    observer.startShopDetailActivity(intent)
                }
            }
        )
        // リストと区切り線の設定
        binding.recycler.apply {
            val linearLayoutManager = LinearLayoutManager(requireActivity())
            adapter = pagingAdapter
            layoutManager = linearLayoutManager
            val divider = DividerItemDecoration(
                requireContext(),
                linearLayoutManager.orientation
            )
            // If the drawable cannot be loaded, the divider keeps its default look.
            ContextCompat.getDrawable(requireContext(), R.drawable.ma_shop_list_divider)?.let {
                divider.setDrawable(it)
            }
            addItemDecoration(divider)
        }

        // 一覧読み込み
        binding.swipeRefresh.apply {
            setOnRefreshListener { viewModel.reloadFavoriteIdList() }
            // A failed theme lookup is only logged, and the refresh spinner keeps its default
            // colors.
            try {
                val colorAccent = TypedValue()
                rootView.context.theme.resolveAttribute(
                    android.R.attr.colorAccent,
                    colorAccent,
                    true
                )
                setColorSchemeColors(colorAccent.data)
            } catch (e: Throwable) {
                Plank.v("")
            }
        }
        binding.listStateView.apply {
            loading(NautilusShop.favoriteListLoadingText)
            error(
                NautilusShop.favoriteListLoadErrorTitle,
                NautilusShop.favoriteListLoadErrorMessage,
                NautilusShop.favoriteListReloadButtonText
            ) { viewModel.reloadFavoriteIdList() }
            empty(
                NautilusShop.favoriteListEmptyStateTitle,
                NautilusShop.favoriteListEmptyStateMessage,
                NautilusShop.favoriteListEmptyStateShowReloadButton,
                NautilusShop.favoriteListReloadButtonText
            ) { viewModel.reloadFavoriteIdList() }
        }
        // Every branch clears isRefreshing, so the pull-to-refresh spinner stops whichever state
        // arrives.
        viewModel.loadState.onEach {
            Plank.v("viewModel.loadState:$it")
            when (it) {
                FavoriteShopLoadState.BEFORE_LOAD -> {
                    // BEFORE_LOAD leaves recycler visibility untouched.
                    binding.listStateView.state(ListLoadState.LOADED)
                    binding.swipeRefresh.isRefreshing = false
                }
                FavoriteShopLoadState.LOADING -> {
                    binding.listStateView.state(ListLoadState.LOADING)
                    binding.swipeRefresh.isRefreshing = false
                }
                FavoriteShopLoadState.ID_LIST_ERROR -> {
                    binding.listStateView.state(ListLoadState.ERROR)
                    binding.swipeRefresh.isRefreshing = false
                    binding.recycler.visibility = View.GONE
                }
                FavoriteShopLoadState.ID_LIST_EMPTY -> {
                    binding.listStateView.state(ListLoadState.EMPTY)
                    binding.swipeRefresh.isRefreshing = false
                    binding.recycler.visibility = View.GONE
                }
                FavoriteShopLoadState.ID_LIST_NOT_EMPTY -> {
                    // The state view stays on LOADING here; the list becomes visible only when the
                    // adapter later reports FIND_SHOP_SUCCEEDED.
                    binding.listStateView.state(ListLoadState.LOADING)
                    binding.swipeRefresh.isRefreshing = false
                    pagingJob?.cancel()
                    pagingJob = viewLifecycleOwner.lifecycleScope.launch {
                        // collectLatest drops submission of an older PagingData as soon as a newer
                        // one arrives.
                        viewModel.favoriteShopListFlow.collectLatest {
                            pagingAdapter.submitData(it)
                        }
                    }
                }
                FavoriteShopLoadState.FIND_SHOP_ERROR -> {
                    binding.listStateView.state(ListLoadState.ERROR)
                    binding.swipeRefresh.isRefreshing = false
                    binding.recycler.visibility = View.GONE
                }
                FavoriteShopLoadState.FIND_SHOP_EMPTY -> {
                    binding.listStateView.state(ListLoadState.EMPTY)
                    binding.swipeRefresh.isRefreshing = false
                    binding.recycler.visibility = View.GONE
                }
                FavoriteShopLoadState.FIND_SHOP_SUCCEEDED -> {
                    binding.listStateView.state(ListLoadState.LOADED)
                    binding.swipeRefresh.isRefreshing = false
                    binding.recycler.visibility = View.VISIBLE
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Writes back into viewModel.loadState, which re-enters the collector above, so the
        // adapter's refresh state decides the final screen state.
        viewLifecycleOwner.lifecycleScope.launch {
            pagingAdapter.loadStateFlow.collectLatest {
                Plank.v("loadState:$it")
                when (it.refresh) {
                    is LoadState.Loading -> viewModel.loadState.value =
                        FavoriteShopLoadState.LOADING
                    is LoadState.Error -> viewModel.loadState.value =
                        FavoriteShopLoadState.FIND_SHOP_ERROR
                    else -> viewModel.loadState.value = if (pagingAdapter.itemCount > 0) {
                        FavoriteShopLoadState.FIND_SHOP_SUCCEEDED
                    } else {
                        FavoriteShopLoadState.FIND_SHOP_EMPTY
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released after super, so nothing can reach the destroyed view through binding.
        _binding = null
    }

    /**
     * 標準UI用のFragment操作を提供するライフサイクルオブザーバ。
     */
    private inner class FavoriteShopFragmentLifecycleObserver(
        private val registry: ActivityResultRegistry
    ) : DefaultLifecycleObserver {
        /**
         * 店舗詳細画面の起動
         */
        lateinit var startForResult: ActivityResultLauncher<Intent?>

        /**
         * 店舗詳細Activityの起動
         */
        fun startShopDetailActivity(shopDetailActivityIntent: Intent) {
            // Valid only after onCreate has set startForResult; an earlier call throws.
            startForResult.launch(shopDetailActivityIntent)
        }

        /**
         * Registers under the fixed key "shopDetail" on the activity's registry, tied to this
         * fragment's lifecycle.
         */
        override fun onCreate(owner: LifecycleOwner) {
            // 店舗詳細画面の結果受け取りの登録
            startForResult = registry.register(
                "shopDetail",
                owner,
                NautilusShopDetailFragment.ShopDetailResultContract()
            ) {
                // Runs for any result from the detail screen, whatever it contains, and reloads
                // the favorites so changes made there appear in the list.
                Plank.v("詳細画面からの戻り")
                // 店舗詳細画面から戻ったらお気に入りIDリストを再読み込み
                viewModel.reloadFavoriteIdList()
            }
        }
    }

    /**
     * Factory that takes no arguments, so the fragment needs no bundle.
     */
    companion object {
        /**
         * お気に入り店舗一覧Fragmentのインスタンスを取得します。
         */
        @JvmStatic
        fun newInstance() =
            NautilusFavoriteShopListFragment()
    }
}
