/*
 * Shows a tabbed ViewPager2 of content lists, one page per category, under an optional toolbar
 * with a favorites menu button. CategoryListViewModel loads the categories; on a successful result
 * the fragment rebuilds categoryList in place, optionally prefixed by an overall tab, and tells
 * the adapter to refresh. The tab labeler and the analytics code both read that same list by
 * position. Page selection and onResume send a content-list analytics event, with a category path
 * built by walking parent ids. Two lifecycle observers register activity-result launchers, and
 * both forward returned category id lists to eventBusViewModel.
 */
package com.seldedex.ma2.content.view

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
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayoutMediator
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.R
import com.seldedex.ma2.content.config.NautilusContentConfig
import com.seldedex.ma2.content.databinding.FragmentCommonContentListPagerBinding
import com.seldedex.ma2.content.viewmodel.CategoryListViewModel
import com.seldedex.ma2.content.viewmodel.ContentEventBusViewModel
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ListLoadState

class CommonContentListPagerFragment : Fragment(), ContentListFragmentLifecycle {

    private val viewModel: CategoryListViewModel by viewModels()

    private val eventBusViewModel: ContentEventBusViewModel by viewModels({ this })

    private lateinit var _contentListFragmentLifecycleObserver: ContentListFragmentLifecycleObserver

    private var _binding: FragmentCommonContentListPagerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException because _binding is set back to null.
     */
    private val binding get() = _binding!!

    companion object {
        /**
         * Item id of the favorites button, added in onCreateOptionsMenu and matched in
         * onOptionsItemSelected.
         */
        private const val MENU_FAVORITE = Menu.FIRST

        @JvmStatic
        fun newInstance() = CommonContentListPagerFragment()
    }

    private lateinit var observer: CommonContentListFragmentLifecycleObserver

    private lateinit var config: NautilusContentConfig

    private lateinit var adapter: FragmentStateAdapter

    /**
     * カテゴリ一覧
     */
    private val categoryList: ArrayList<CategoryForView> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here so that onViewCreated and the menu callbacks can use it.
        config = NautilusContent.config
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCommonContentListPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers are added while the fragment lifecycle is only CREATED. addObserver
        // replays onCreate at once, so each launcher is registered before STARTED, as
        // ActivityResultRegistry.register with a LifecycleOwner requires.
        observer = CommonContentListFragmentLifecycleObserver(requireActivity().activityResultRegistry)
        _contentListFragmentLifecycleObserver = ContentListFragmentLifecycleObserverImpl(requireActivity().activityResultRegistry)
        lifecycle.addObserver(observer)
        lifecycle.addObserver(_contentListFragmentLifecycleObserver)

        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
        // The toolbar is optional in the layout, and the options menu is only enabled when it
        // exists.
        toolbar?.also {
            setHasOptionsMenu(true)
            toolbar.title = config.listScreenTitle
            toolbar.setNavigationOnClickListener {
                (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
            }

            (requireActivity() as? AppCompatActivity)?.apply {
                setSupportActionBar(toolbar)

                // コンテンツ一覧がスタートアクティビティでない場合、バックアイコンを設定する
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
        }

        adapter = CommonContentListFragmentStateAdapter(categoryList, this)
        binding.pager.adapter = adapter
        // Keeps one page on each side of the current page alive.
        binding.pager.offscreenPageLimit = 1
        binding.pager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Before the categories arrive, categoryList is empty and the event call returns
                // early.
                sendShowContentsListEvent(position)
            }
        })

        TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
            tab.text = categoryList[position].categoryName
        }.attach()

        binding.listStateView.loading(config.listLoadingText)
        binding.listStateView.error(
            config.listLoadErrorTitle,
            config.listLoadErrorMessage,
            config.listReloadButtonText) {
            // The error view's reload button repeats the same fetch as the first load.
            viewModel.fetchCategoryList()
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            // Comparing with true treats a null value as not loading.
            if (true == it) {
                binding.listStateView.state(ListLoadState.LOADING)
            } else {
                binding.listStateView.state(ListLoadState.LOADED)
            }
        }

        viewModel.requestResult.observe(viewLifecycleOwner) {
            if (null == it) {
                return@observe
            }

            when (it.status) {
                ResultStatus.FAILED -> {
                    binding.listStateView.state(ListLoadState.ERROR)
                }

                ResultStatus.WARN,
                ResultStatus.SUCCEEDED -> {
                    binding.listStateView.state(ListLoadState.LOADED)
                    // Each emission clears the list and rebuilds it. When the config asks for it,
                    // the overall tab goes first at position 0, followed by the fetched categories
                    // in their given order.
                    viewModel.categoryList.observe(viewLifecycleOwner) {
                        this.categoryList.clear()
                        if (config.listShowOverallContentCategoryTab) {
                            val displayCategory = CategoryForView(
                                1,
                                null,
                                null,
                                config.listOverallContentCategoryName,
                                0,
                                config.listOverallContentCategoryName
                            )
                            this.categoryList.add(displayCategory)
                        }
                        this.categoryList.addAll(it)
                        // The whole list is replaced at once, so a full refresh is used instead of
                        // per-item notifications.
                        adapter.notifyDataSetChanged()
                    }
                }

                else -> {}
            }
        }
        // Called after all observers are attached, so the first loading and result values are
        // seen.
        viewModel.fetchCategoryList()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the list may still be empty, and then no event is sent.
        sendShowContentsListEvent(binding.pager.currentItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first stops a second favorites item from being added when the menu is created
        // again.
        menu.clear()
        if (config.listShowFavoriteListButton) {
            val item = menu.add(Menu.NONE, MENU_FAVORITE, Menu.NONE, config.favoriteListScreenTitle)
            item.setIcon(
                ImagingUtil.getDrawableFromConfig(
                    requireContext(),
                    R.drawable::class.java,
                    "ma_contents_list_open_favorite_list_button",
                    R.drawable.ma_contents_list_open_favorite_list_button
                )
            )
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            MENU_FAVORITE -> {
                val intent = FavoriteContentListActivity.createIntent(requireActivity())
                // Goes through the launcher registered in
                // CommonContentListFragmentLifecycleObserver.onCreate, which routes the returned
                // id list to eventBusViewModel.
                observer.startFavoriteContentListActivity(intent)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * A null parent id sends the all-contents event, and a category that is its own parent sends
     * just its name. Any other category sends its full ancestor path. The index must lie within
     * categoryList.
     */
    private fun sendShowContentsListEvent(showContentListIndex: Int) {
        if (categoryList.isEmpty()) {
            return
        }

        val category = categoryList[showContentListIndex]
        val parentCategoryId = category.parentCategoryId

        //全カテゴリを表示
        if (null == parentCategoryId) {
            val event = NautilusBasicAnalyticsEvent.ShowContentsListAll()
            NautilusAnalytics.sendEvent(event)
        //指定IDのカテゴリのコンテンツ一覧を表示
        } else if(parentCategoryId == category.categoryId) {
            val event = NautilusBasicAnalyticsEvent.ShowContentsListCategory(
                mutableListOf(category.categoryName)
            )
            NautilusAnalytics.sendEvent(event)
        //指定IDのサブカテゴリのコンテンツ一覧を表示
        } else {
            val event = NautilusBasicAnalyticsEvent.ShowContentsListCategory(
                convertContentsNameList(category, parentCategoryId)
            )
            NautilusAnalytics.sendEvent(event)
        }
    }

    /**
     * Walks the parent ids up to a self-parented root. For A(id 1, parent 1), B(id 5, parent 1)
     * and C(id 9, parent 5), selecting C gives [C], then B, then A, and the loop stops at A. The
     * result reverses to [A, B, C]. If a parent id has no match in categoryList, firstOrNull
     * yields null and the path ends there.
     */
    private fun convertContentsNameList(selectedCategory: CategoryForView, parentCategoryId: Int): List<String> {
        val list = mutableListOf(selectedCategory.categoryName)
        var index: Int? = parentCategoryId

        while(index != null) {
            index = categoryList.firstOrNull { it.categoryId == index }?.run {
                list.add(this.categoryName)
                // A top-level category is its own parent
                if (this.parentCategoryId == this.categoryId) {
                    null
                } else {
                    this.parentCategoryId
                }
            }
        }
        // Puts the root category first.
        list.reverse()
        return list
    }

    override val contentListFragmentLifecycleObserver: ContentListFragmentLifecycleObserver
        get() = _contentListFragmentLifecycleObserver

    private inner class CommonContentListFragmentLifecycleObserver(private val registry: ActivityResultRegistry): DefaultLifecycleObserver {

        /**
         * Assigned in onCreate, so startFavoriteContentListActivity must not run before this
         * observer is added.
         */
        lateinit var startForResult: ActivityResultLauncher<Intent>

        override fun onCreate(owner: LifecycleOwner) {
            val contract = FavoriteContentListFragment.FavoriteContentListResultContract()

            // A null result is ignored. Non-null id lists are sent with this observer's hashCode
            // as the sender value.
            startForResult = registry.register("favoriteContentList", owner, contract) { categoryIdList ->
                categoryIdList?.also {
                    eventBusViewModel.sendCategoryIdList(this@CommonContentListFragmentLifecycleObserver.hashCode(), it)
                }
            }
        }

        fun startFavoriteContentListActivity(favoriteContentListActivityIntent: Intent) {
            startForResult.launch(favoriteContentListActivityIntent)
        }

    }

    private inner class ContentListFragmentLifecycleObserverImpl(registry: ActivityResultRegistry) :
        ContentListFragmentLifecycleObserver(registry) {
        /**
         * Negative content ids are skipped. Other results are forwarded with -1 as the sender
         * value, unlike the hashCode the favorites observer uses.
         */
        override fun onContentDetailResult(contentId: Int, categoryIdList: List<Int>) {
            if (contentId >= 0) {
                eventBusViewModel.sendCategoryIdList(-1, categoryIdList)
            }
        }
    }
}
