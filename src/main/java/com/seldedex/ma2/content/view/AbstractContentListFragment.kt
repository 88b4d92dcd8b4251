/*
 * Base list screen that shows paged content in a RecyclerView with swipe-to-refresh, a
 * loading/error/empty state view, item taps and favorite toggles. onCreate reads the shared
 * config, and onViewCreated then builds the adapter, wires the views and starts two view-scoped
 * coroutines. One coroutine feeds the view model's paging flow into the adapter. The other turns
 * the adapter's refresh load state into the state view, the list visibility and the refresh
 * spinner. Favorite taps send a request through viewModel and an analytics event that first waits
 * for categoryViewModel's category list; results come back through requestResult.
 */
package com.seldedex.ma2.content.view

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.content.ContentType
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.R
import com.seldedex.ma2.content.config.NautilusContentConfig
import com.seldedex.ma2.content.util.ContentUtil
import com.seldedex.ma2.content.viewmodel.AbstractContentListViewModel
import com.seldedex.ma2.content.viewmodel.CategoryListViewModel
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import com.seldedex.ma2.tools.livedata.ResultStatus
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The layout passed in is inflated by Fragment itself. Subclasses supply both view models and the
 * detail-launch hook. They must also set contentListConfig before onViewCreated reaches the
 * state-view setup, because reading the lateinit property earlier throws.
 */
abstract class AbstractContentListFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes) {

    internal abstract val viewModel: AbstractContentListViewModel
    internal abstract val categoryViewModel: CategoryListViewModel

    protected abstract fun startContentDetailActivity(contentDetailActivityIntent: Intent)

    /**
     * Assigned only in onViewCreated, so the refresh lambdas and observers registered there are
     * the only safe readers before that point.
     */
    internal lateinit var pagingAdapter: AbstractContentListAdapter
    protected lateinit var config: NautilusContentConfig
    protected lateinit var contentListConfig: ContentListConfig
    /**
     * Collects category IDs from tapped items and from favorite-request callbacks. It is a plain
     * list, so the same ID can appear many times.
     */
    protected val modifiedCategoryIdList: MutableList<Int> = mutableListOf()

    private var onCreateDatetime: String? = null
    private lateinit var recyclerLayoutManager: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onViewCreated, because the adapter and the failure dialogs use it.
        config = NautilusContent.config
        onCreateDatetime = DatetimeProvider.now()
    }

    /**
     * Open so subclasses can change how touched categories are recorded; the base version appends
     * without removing duplicates.
     */
    protected open fun addModifyCategoryIdList(categoryIdList: List<Int>) {
        modifiedCategoryIdList.addAll(categoryIdList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /**
         * アイテムクリックイベントの登録
         */
        val listItemClickListener =
            object : AbstractContentListAdapter.OnListItemClickListener<ContentForView> {
                // The activity is checked first and the parent fragment only as a fallback. If
                // neither implements the creator, nothing is launched and no category IDs are
                // recorded.
                override fun onItemClick(v: View, item: ContentForView) {
                    val intentCreator: ContentDetailActivityIntentCreator? =
                        (requireActivity() as? ContentDetailActivityIntentCreator)
                            ?: (parentFragment as? ContentDetailActivityIntentCreator)
                    if (intentCreator != null) {
                        val intent = intentCreator.createContentDetailActivityIntent(
                            requireActivity(), item
                        )
                        // A null intent skips the launch, but execution still falls through and
                        // records the item's categories.
                        if (intent != null) {
                            startContentDetailActivity(intent)
                        }
                    } else {
                        // The warning is written only when Plank's configured level allows Warn
                        // output.
                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                            Timber.w("IntentCreatorNotImplemented: ContentDetailActivityIntentCreatorが実装されていない")
                        }
                        return
                    }
                    // 変更された可能性のあるカテゴリーIDを記録する
                    item.categoryIds?.also { addModifyCategoryIdList(it) }
                }
            }

        /**
         * お気に入りボタンの処理の登録
         */
        val favoriteButtonClickListener =
            object : AbstractContentListAdapter.OnFavoriteButtonClickListener<ContentForView> {
                // The request and the analytics event are both issued on every toggle; neither
                // waits for the other.
                override fun onClick(v: View, item: ContentForView, newValue: Boolean) {
                    // リクエストの送信
                    sendFavoriteContentRequest(item, newValue)

                    // アナリティクスの送信
                    sendTapContentsFavoriteActionEvent(item, newValue)
                }
            }

        // The comparator lets the paging adapter diff old and new pages, and the image loader
        // comes from the fragment's context.
        pagingAdapter = ContentLinearListAdapter(
            ContentForViewComparator,
            ImagingUtil.getImageLoader(requireContext()),
            config,
            listItemClickListener,
            favoriteButtonClickListener
        )
        recyclerLayoutManager = LinearLayoutManager(requireContext())

        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val listStateView = view.findViewById<NautilusListStateView>(R.id.list_state_view)

        // ALLOW lets the RecyclerView restore its scroll position as soon as the adapter is
        // attached, without waiting for data.
        pagingAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.ALLOW

        recycler?.apply {
            adapter = pagingAdapter
            layoutManager = recyclerLayoutManager
            // A new LinearLayoutManager is vertical by default, so the divider matches the
            // vertical recyclerLayoutManager.
            val lineDivider = DividerItemDecoration(
                requireContext(),
                LinearLayoutManager(requireActivity()).orientation
            )
            // If the drawable cannot be loaded, the decoration keeps its own default divider.
            ContextCompat.getDrawable(requireContext(), R.drawable.ma_contents_list_divider)?.also {
                lineDivider.setDrawable(it)
            }
            addItemDecoration(lineDivider)
        }

        swipeRefresh?.apply {
            // refresh() reloads from the first page. The Loading branch of the load-state
            // collector then hides this spinner and the state view shows its loading text instead.
            this.setOnRefreshListener {
                pagingAdapter.refresh()
            }
            try {
                val typedValue = TypedValue()
                // resolveRefs is true, so a theme attribute that points to a color resource
                // resolves to the final color value in data.
                rootView.context.theme.resolveAttribute(
                    android.R.attr.colorAccent,
                    typedValue,
                    true
                )
                this.setColorSchemeColors(typedValue.data)
            } catch (e: Throwable) {
                // 色の取得に失敗した場合は既定の色のままにする
            }
        }

        // All three states are configured up front; later calls to state(...) only switch between
        // them. Both reload buttons trigger the same adapter refresh as a swipe.
        listStateView?.also {
            it.loading(
                text = contentListConfig.listLoadingText
            )
            it.error(
                title = contentListConfig.listErrorTitle,
                message = contentListConfig.listErrorMessage,
                reloadText = contentListConfig.listReloadButtonText,
                onClickReload = { pagingAdapter.refresh() }
            )
            it.empty(
                title = contentListConfig.listEmptyTitle,
                message = contentListConfig.listEmptyMessage,
                isShowReloadButton = contentListConfig.listEmptyStateShowReloadButton,
                reloadText = contentListConfig.listReloadButtonText,
                onClickReload = { pagingAdapter.refresh() }
            )
        }

        // A null result or an unknown type value gives a null requestType and falls to the else
        // branch. This observer and the paging collector both set the state view, so whichever
        // runs last decides what is shown.
        viewModel.requestResult.observe(viewLifecycleOwner) { result ->
            // 独自のリクエストコントロールで処理結果を反映する
            val requestType = result?.let { ContentRequestType.fromTypeValue(it.requestType) }

            when (requestType) {
                ContentRequestType.GET_COMMON_CONTENT_LIST,
                ContentRequestType.GET_FAVORITE_CONTENT_LIST -> {
                    when (result.status) {
                        // WARN is treated like success, so partial results still show the list.
                        ResultStatus.SUCCEEDED, ResultStatus.WARN -> {
                            listStateView?.state(ListLoadState.LOADED)
                            recycler?.visibility = View.VISIBLE
                        }
                        // Statuses other than SUCCEEDED, WARN and FAILED leave the view unchanged.
                        ResultStatus.FAILED -> {
                            listStateView?.state(ListLoadState.ERROR)
                            recycler?.visibility = View.GONE
                        }
                        else -> Unit
                    }
                }
                ContentRequestType.SET_FAVORITE_CONTENT -> {
                    when (result.status) {
                        ResultStatus.SUCCEEDED -> {
                            // A successful favorite change reloads the list so every row shows the
                            // new favorite state.
                            pagingAdapter.refresh()
                        }
                        ResultStatus.FAILED -> {
                            val dialog = FavoriteContentFailedDialogFragment.newInstance(
                                title = config.addFavoriteFailErrorDialogTitle,
                                message = config.addFavoriteFailErrorDialogMessage,
                                closeButtonText = "閉じる"
                            )
                            // Each failure dialog has its own tag, so add and remove failures can
                            // be told apart in the fragment manager.
                            dialog.show(parentFragmentManager, "SET_FAVORITE_CONTENT")
                        }
                        else -> Unit
                    }
                }
                ContentRequestType.DELETE_FAVORITE_CONTENT -> {
                    when (result.status) {
                        ResultStatus.SUCCEEDED -> {
                            // Same as the add case: reload on success, and on failure show a
                            // dialog using the remove-specific texts.
                            pagingAdapter.refresh()
                        }
                        ResultStatus.FAILED -> {
                            val dialog = FavoriteContentFailedDialogFragment.newInstance(
                                title = config.removeFavoriteFailErrorDialogTitle,
                                message = config.removeFavoriteFailErrorDialogMessage,
                                closeButtonText = "閉じる"
                            )
                            dialog.show(parentFragmentManager, "DELETE_FAVORITE_CONTENT")
                        }
                        else -> Unit
                    }
                }
                else -> Unit
            }
        }

        // Used by both collectors. An exception thrown while collecting is handled here instead of
        // crashing the app. Since lifecycleScope uses a SupervisorJob, the other collector keeps
        // running.
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            listStateView?.state(ListLoadState.ERROR)
            swipeRefresh?.isRefreshing = false
        }

        // pagingの状態を監視する
        viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
            // Only the refresh state is inspected, so errors or loading while appending later
            // pages do not change the state view. collectLatest drops handling of an older state
            // when a newer one arrives.
            pagingAdapter.loadStateFlow.collectLatest { loadStates ->
                when (loadStates.refresh) {
                    is LoadState.Error -> {
                        recycler?.visibility = View.GONE
                        listStateView?.state(ListLoadState.ERROR)
                        swipeRefresh?.isRefreshing = false
                    }
                    is LoadState.Loading -> {
                        listStateView?.state(ListLoadState.LOADING)
                        swipeRefresh?.isRefreshing = false
                    }
                    else -> {
                        // For example, a refresh that finishes with zero rows shows EMPTY and
                        // hides the list, while one row shows LOADED with the list visible.
                        val isEmpty = pagingAdapter.itemCount == 0
                        if (isEmpty) {
                            listStateView?.state(ListLoadState.EMPTY)
                        } else {
                            listStateView?.state(ListLoadState.LOADED)
                        }
                        recycler?.visibility = if (isEmpty) View.GONE else View.VISIBLE
                        swipeRefresh?.isRefreshing = false
                    }
                }
            }
        }

        // submitData suspends while a PagingData generation is active. collectLatest cancels it
        // when the view model emits a new one, so only the newest generation is shown.
        viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
            viewModel.contentListFlow.collectLatest {
                pagingAdapter.submitData(it)
            }
        }
    }

    /**
     * Items without a contentId send no request. The lambda given to the view model records the
     * item's category IDs.
     */
    private fun sendFavoriteContentRequest(item: ContentForView, newState: Boolean) {
        item.contentId?.let { contentId ->
            if (newState) {
                viewModel.sendAddFavoriteContentRequest(contentId) {
                    item.categoryIds?.let { addModifyCategoryIdList(it) }
                }
            } else {
                viewModel.sendDeleteFavoriteContentRequest(contentId) {
                    item.categoryIds?.let { addModifyCategoryIdList(it) }
                }
            }
        }
    }

    /**
     * Once any category list has been delivered, later taps skip fetchCategoryList and rely on the
     * value already held by categoryList.
     */
    private var isLoadedCategoryList = false

    private lateinit var categorySingleObserver: Observer<List<CategoryForView>>

    /**
     * お気に入り追加および削除イベント送信
     */
    private fun sendTapContentsFavoriteActionEvent(
        item: ContentForView,
        newState: Boolean
    ) {
        // Declared lateinit so the lambda can refer to itself and remove itself, which makes each
        // observer fire at most once.
        lateinit var observer: Observer<List<CategoryForView>>
        observer = Observer { categoryList ->
            // アナリティクス送信のたびにAPIを叩いてしまうのを防ぐ
            isLoadedCategoryList = true
            // 追加もしくは削除イベントを送信
            if (newState) {
                sendTapContentsFavoriteAddEvent(item, categoryList)
            } else {
                sendTapContentsFavoriteDeleteEvent(item, categoryList)
            }
            // 都度オブサーバーの解除が必要
            categoryViewModel.categoryList.removeObserver(observer)
        }
        // Overwritten on every tap. Earlier observers still remove themselves through their own
        // local reference, not through this field.
        categorySingleObserver = observer
        categoryViewModel.run {
            // お気に入り追加のアナリティクス送信の際に、カテゴリーリストが取得されているかを確認
            categoryList.observe(viewLifecycleOwner, categorySingleObserver)
            if (!isLoadedCategoryList) {
                fetchCategoryList()
            }
        }
    }

    private fun sendTapContentsFavoriteAddEvent(
        item: ContentForView,
        categoryList: List<CategoryForView>
    ) {
        // The item's category IDs are turned into names by matching them against the fetched list.
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.TapContentsFavoriteAdd(
                contentId = item.contentId,
                contentTitle = item.contentTitle,
                categoryList = ContentUtil.convertCategoryNameList(item, categoryList),
                contentType = convertContentType(item)
            )
        )
    }

    private fun sendTapContentsFavoriteDeleteEvent(
        item: ContentForView,
        categoryList: List<CategoryForView>
    ) {
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.TapContentsFavoriteDelete(
                contentId = item.contentId,
                contentTitle = item.contentTitle,
                categoryList = ContentUtil.convertCategoryNameList(item, categoryList),
                contentType = convertContentType(item)
            )
        )
    }

    /**
     * The when covers every ContentType case plus null, so a new enum constant will not compile
     * until it is mapped here. COMMON is reported as ALL and FAVORITE_SHOP as SHOP.
     */
    private fun convertContentType(content: ContentForView): NautilusBasicAnalyticsEvent.ContentType? {
        return when (content.contentType) {
            ContentType.COMMON -> NautilusBasicAnalyticsEvent.ContentType.ALL
            ContentType.PRIVATE -> NautilusBasicAnalyticsEvent.ContentType.PRIVATE
            ContentType.FAVORITE_SHOP -> NautilusBasicAnalyticsEvent.ContentType.SHOP
            null -> null
        }
    }

    private fun convertCategoryText(
        content: ContentForView,
        categoryList: List<CategoryForView>?
    ): String? {
        if (!content.categoryIds.isNullOrEmpty() && !categoryList.isNullOrEmpty()) {
            val buffer = StringBuffer()
            content.categoryIds.forEach { targetIds ->
                categoryList.forEach {
                    if (targetIds == it.categoryId) {
                        buffer.append(it.categoryName)
                        buffer.append(" ")
                    }
                }
            }
            return buffer.toString()
        }
        return null
    }

    /**
     * Supplies the texts and the reload-button flag for the loading, error and empty states;
     * subclasses provide it through contentListConfig.
     */
    protected interface ContentListConfig {
        val listLoadingText: String
        val listErrorTitle: String
        val listErrorMessage: String
        val listReloadButtonText: String
        val listEmptyTitle: String
        val listEmptyMessage: String
        val listEmptyStateShowReloadButton: Boolean
    }
}
