/*
 * Shows coupon categories as tabs over a ViewPager2, with a loading and error view while the
 * category list is fetched through CategoryListViewModel. onCreate reads the shared config.
 * onViewCreated then registers two result observers, sets up the toolbar, adapter and tabs, and
 * starts the fetch. On a successful result the fragment rebuilds its own categoryList in place,
 * optionally with an extra leading tab, and notifies the adapter, which holds the same list. Page
 * changes and resumes send analytics events, and results from the favorite list or coupon detail
 * screens are forwarded to CouponEventBusViewModel.
 */
package com.seldedex.ma2.coupon.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.content.view.CategoryForView
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.coupon.config.NautilusCouponConfig
import com.seldedex.ma2.coupon.databinding.FragmentCouponPagerBinding
import com.seldedex.ma2.coupon.viewmodel.CategoryListViewModel
import com.seldedex.ma2.coupon.viewmodel.CouponEventBusViewModel
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ListLoadState

/**
 * クーポンリストです。
 *
 */
class CommonCouponPagerFragment : Fragment(), CouponListFragmentLifecycle {

    private val viewModel: CategoryListViewModel by viewModels()

    /**
     * The owner producer is this fragment, so this instance lives as long as this fragment rather
     * than the activity.
     */
    private val eventBusViewModel: CouponEventBusViewModel by viewModels({ this })

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws
     * IllegalStateException outside that window.
     */
    private var _binding: FragmentCouponPagerBinding? = null
    private lateinit var adapter: FragmentStateAdapter

    private val binding
        get() = checkNotNull(_binding)

    /**
     * Both observers are created in onViewCreated, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var observer: CommonCouponPagerFragmentLifecycleObserver
    private lateinit var _couponListFragmentLifecycleObserver: CouponListFragmentLifecycleObserver

    private lateinit var config: NautilusCouponConfig

    /**
     * The adapter and the tab mediator hold this same list object, so it is changed in place and
     * never replaced.
     */
    private val categoryList: MutableList<CategoryForView> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = NautilusCoupon.config
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCouponPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers are added to the fragment lifecycle, which is already CREATED here, so
        // their onCreate runs at once and registers the result callbacks.
        val registry = requireActivity().activityResultRegistry
        observer = CommonCouponPagerFragmentLifecycleObserver(registry)
        _couponListFragmentLifecycleObserver = CouponListFragmentLifecycleObserverImpl(registry)
        lifecycle.addObserver(observer)
        lifecycle.addObserver(_couponListFragmentLifecycleObserver)

        binding.apply {
            setHasOptionsMenu(true)
            toolbar.title = config.listScreenTitle
            toolbar.setNavigationOnClickListener {
                (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
            }
            (requireActivity() as? AppCompatActivity)?.apply {
                setSupportActionBar(toolbar)
                // The Up arrow is shown when this activity is not the task root, or when it is the
                // root but fragments sit on the back stack.
                if (isTaskRoot) {
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    } else {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    }
                } else {
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                }
            }

            adapter = CommonCouponListFragmentStateAdapter(categoryList, this@CommonCouponPagerFragment)
            pager.adapter = adapter
            // Keeps one page on each side of the current page alive.
            pager.offscreenPageLimit = 1

            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    sendShowCouponListEvent(position)
                }
            })

            // The mediator reads tab titles from categoryList by position, so titles stay aligned
            // with the adapter after each notifyDataSetChanged.
            TabLayoutMediator(tabLayout, pager) { tab, position ->
                tab.text = categoryList[position].categoryName
            }.attach()

            listStateView.apply {
                loading(config.listLoadingText)
                error(
                    config.listLoadErrorTitle,
                    config.listLoadErrorMessage,
                    config.listReloadButtonText
                ) {
                    // The retry button reruns the same fetch, and the observers below move the
                    // view back to LOADING and then LOADED or ERROR.
                    viewModel.fetchCategoryList()
                }
            }

            viewModel.loading.observe(viewLifecycleOwner, {
                // A false value leaves the state view unchanged; LOADED or ERROR is set only from
                // requestResult.
                if (it) {
                    binding.listStateView.state(ListLoadState.LOADING)
                }
            })
            viewModel.requestResult.observe(viewLifecycleOwner, {
                when (it?.status) {
                    // WARN counts as a success. A null status or any other status falls through to
                    // the empty branch and changes nothing.
                    ResultStatus.SUCCEEDED, ResultStatus.WARN -> {
                        binding.listStateView.state(ListLoadState.LOADED)
                        // Each emission clears the list and refills it, so tabs always mirror the
                        // latest category list and never pile up.
                        viewModel.categoryList.observe(viewLifecycleOwner, { categoryList ->
                            this@CommonCouponPagerFragment.categoryList.clear()
                            // For example, with this flag on and fetched categories [A, B], the
                            // list becomes [overall, A, B], and every fetched category's position
                            // shifts by one.
                            if (config.listShowOverallCouponCategoryTab) {
                                // 全クーポン表示用のタブを先頭に追加
                                this@CommonCouponPagerFragment.categoryList.add(
                                    CategoryForView(
                                        1,
                                        null,
                                        null,
                                        config.listOverallCouponCategoryName,
                                        0,
                                        config.listOverallCouponCategoryName
                                    )
                                )
                            }

                            this@CommonCouponPagerFragment.categoryList.addAll(categoryList)
                            // Rebuilds all pages, and the mediator's tabs follow.
                            adapter.notifyDataSetChanged()
                        })
                    }
                    ResultStatus.FAILED -> {
                        binding.listStateView.state(ListLoadState.ERROR)
                    }
                    else -> {}
                }
            })
            viewModel.fetchCategoryList()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-sends the event for the page already shown, since onPageSelected does not fire again
        // on return. It does nothing while the list is still empty.
        sendShowCouponListEvent(binding.pager.currentItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held past the view lifecycle.
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // 既存のアイテムはすべて削除してお気に入りメニューのみを表示
        menu.clear()

        // menu.clear above removes items contributed by the activity or other fragments, so at
        // most this one item remains.
        if (config.listShowOpenFavoriteButtonOnTopBar) {
            menu.add(Menu.NONE, MENU_FAVORITE, Menu.NONE, config.favoriteListScreenTitle).apply {
                icon = ImagingUtil.getDrawableFromConfig(
                    requireActivity(),
                    R.drawable::class.java,
                    "ma_coupon_list_open_favorite_list_button",
                    R.drawable.ma_coupon_list_open_favorite_list_button
                )
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Launches through the launcher registered in the lifecycle observer, so the result comes
        // back to its callback.
        return if (item.itemId == MENU_FAVORITE) {
            observer.startFavoriteCouponListActivity(
                FavoriteCouponListActivity.createIntent(requireContext())
            )
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Chooses the event from the category's parent: null sends the all-coupons event, and a parent
     * equal to its own id marks a top-level category, which is sent with its name alone. Any other
     * parent is sent with the full name path. The position must index into categoryList.
     */
    private fun sendShowCouponListEvent(position: Int) {
        if (categoryList.isEmpty()) {
            return
        }
        val selectedCategory = categoryList[position]
        when (val parentCategoryId = selectedCategory.parentCategoryId) {
            null -> NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowCouponListAll())
            selectedCategory.categoryId -> {
                val categoryIdList = ArrayList<String>().apply {
                    add(selectedCategory.categoryName)
                }
                NautilusAnalytics.sendEvent(
                    NautilusBasicAnalyticsEvent.ShowCouponListCategory(categoryIdList)
                )
            }
            else -> {
                NautilusAnalytics.sendEvent(
                    NautilusBasicAnalyticsEvent.ShowCouponListCategory(
                        convertCategoryNameList(selectedCategory, parentCategoryId)
                    )
                )
            }
        }
    }

    /**
     * 選択されたカテゴリにおける、該当する階層の名称を渡します。
     *
     * @param selectedCategory タップ時に選択されたカテゴリ
     */
    private fun convertCategoryNameList(
        selectedCategory: CategoryForView,
        parentCategoryId: Int
    ): List<String> {
        val categoryNameList = ArrayList<String>().apply {
            add(selectedCategory.categoryName)
        }
        // Walks upward by parent id. For example, C (id 3, parent 2), B (id 2, parent 1) and A (id
        // 1, parent 1) collect [C, B, A]. The walk stops at A because A is its own parent, or
        // earlier if a parent id has no matching entry.
        var targetParentCategoryId: Int? = parentCategoryId
        while (targetParentCategoryId != null) {
            // firstOrNull takes the first entry with that id, which includes any entry prepended
            // for the overall tab.
            val parentCategory =
                categoryList.firstOrNull { it.categoryId == targetParentCategoryId } ?: break
            categoryNameList.add(parentCategory.categoryName)

            targetParentCategoryId =
                if (parentCategory.parentCategoryId == parentCategory.categoryId) {
                    null
                } else {
                    parentCategory.parentCategoryId
                }
        }
        // Reversing puts the root first, so the example yields [A, B, C].
        return categoryNameList.reversed()
    }

    /**
     * Satisfies CouponListFragmentLifecycle and returns the instance created in onViewCreated.
     */
    override val couponListFragmentLifecycleObserver: CouponListFragmentLifecycleObserver
        get() = _couponListFragmentLifecycleObserver

    private inner class CommonCouponPagerFragmentLifecycleObserver(
        private val registry: ActivityResultRegistry
    ) : DefaultLifecycleObserver {

        /**
         * Set in onCreate, so launching before that callback throws.
         */
        lateinit var favoriteCouponListActivityForResult: ActivityResultLauncher<Intent>

        override fun onCreate(owner: LifecycleOwner) {
            val contract = FavoriteCouponListFragment.FavoriteCouponListResultContract()
            favoriteCouponListActivityForResult =
                registry.register("favoriteCouponList", owner, contract) {
                    // A null result is ignored. Otherwise the ids are sent tagged with this
                    // observer's hashCode, because hashCode here resolves to the inner class
                    // instance.
                    it?.also { categoryIdList ->
                        eventBusViewModel.sendCategoryIdList(
                            hashCode(),
                            categoryIdList
                        )
                    }
                }
        }

        fun startFavoriteCouponListActivity(favoriteCouponListActivityIntent: Intent) {
            favoriteCouponListActivityForResult.launch(favoriteCouponListActivityIntent)
        }
    }

    private inner class CouponListFragmentLifecycleObserverImpl(registry: ActivityResultRegistry) :
        CouponListFragmentLifecycleObserver(registry) {
        override fun onCouponDetailResult(couponId: Int, categoryIdList: List<Int>?) {
            // Only a non-negative couponId forwards the ids, tagged -1; a null categoryIdList is
            // passed through unchanged.
            couponId.takeIf { it >= 0 }?.also {
                eventBusViewModel.sendCategoryIdList(-1, categoryIdList)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): CommonCouponPagerFragment = CommonCouponPagerFragment()
        /**
         * The item id compared in onOptionsItemSelected to recognize the favorite button.
         */
        private const val MENU_FAVORITE = 1
    }
}
