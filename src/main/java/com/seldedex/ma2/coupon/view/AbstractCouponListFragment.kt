/*
 * Shows a paged coupon list in a RecyclerView, picks its adapter and layout manager from the
 * subclass's list configuration, and routes item, favorite, use and notice taps to a detail
 * screen, view-model requests, dialogs and analytics events. Subclasses supply viewModel,
 * categoryViewModel, couponListConfig and startCouponDetailActivity, and couponListConfig must be
 * assigned before onViewCreated runs or the lateinit read throws. Two coroutines tied to the view
 * lifecycle feed PagingData into the adapter and mirror its refresh load state onto the state view
 * and swipe indicator. A LiveData observer reacts to request results by refreshing the list or
 * showing a Snackbar, using eventPosition and modifyUseCoupon, which the tap handlers set
 * beforehand.
 */
package com.seldedex.ma2.coupon.view

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.content.view.CategoryForView
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.coupon.config.DetailStyle
import com.seldedex.ma2.coupon.config.NautilusCouponConfig
import com.seldedex.ma2.coupon.util.CouponUtil
import com.seldedex.ma2.coupon.viewmodel.AbstractCouponListViewModel
import com.seldedex.ma2.coupon.viewmodel.CategoryListViewModel
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The content layout is expected to hold views with ids recycler, swipe_refresh and
 * list_state_view; a missing one comes back null from findViewById and its setup is skipped
 * through the safe calls below.
 */
abstract class AbstractCouponListFragment(contentLayoutId: Int): Fragment(contentLayoutId) {
    /**
     * Collects category ids of coupons that were opened, favorited or confirmed for use; addAll
     * appends, so duplicates are kept, and this class only ever adds to the list.
     */
    protected val modifiedCategoryIdList = mutableListOf<Int>()
    /**
     * Adapter position of the last item or favorite tap, -1 until a tap happens; it is handed to
     * onPreRefresh after a favorite or use request succeeds, while swipe and resume refreshes pass
     * -1 instead.
     */
    protected var eventPosition: Int = -1

    /**
     * Values a subclass provides to style the list; listNumberOfColumns matters only for the
     * DIALOG and FULLSCREEN styles, where exactly 2 selects a grid and any other value a single
     * column.
     */
    protected interface CouponListConfig {
        // アイテムViewの設定
        val itemViewConfig: AbstractCouponListAdapter.CouponItemViewConfig

        // リストの列数
        val listNumberOfColumns: Int

        // 詳細の表示スタイル
        val listDetailStyle: DetailStyle

        // 空リスト画面のタイトル
        val listEmptyTitle: String

        // 空リスト画面のメッセージ
        val listEmptyMessage: String

        // 空リスト画面でリロードボタンを表示するか
        val listEmptyStateShowReloadButton: Boolean

        // エラー画面のタイトル
        val listErrorTitle: String

        // エラー画面のメッセージ
        val listErrorMessage: String

        // ローディング時のテキスト
        val listLoadingText: String

        // リロードボタンのテキスト
        val listReloadButtonText: String
    }

    // region implementation
    protected open fun addModifyCategoryIdList(categoryIdList: List<Int>) {
        // Open so subclasses can change how ids are recorded; it is reached from the item click,
        // the favorite request callback and the use confirmation.
        modifiedCategoryIdList.addAll(categoryIdList)
    }
    // endregion

    //region override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once per fragment instance; the use-confirmation and notice dialogs take their
        // texts from it.
        config = NautilusCoupon.config
        // Captured once per fragment instance rather than per view, so every scroll view log from
        // this instance carries the same timestamp, even after the view is recreated.
        onCreateDatetime = DatetimeProvider.now()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // adapter 初期化
        val imageLoader = ImagingUtil.getImageLoader(requireContext())
        val onListItemClickListener = object: AbstractCouponListAdapter.OnListItemClickListener<CouponForView> {
            override fun onItemClick(position: Int, item: CouponForView) {
                // The position is stored before the intent creator lookup, so it is updated even
                // when no creator is found and the method returns early.
                eventPosition = position
                // Activity、なければ親Fragmentから詳細画面のIntent生成元を探す
                var couponDetailActivityIntentCreator: CouponDetailActivityIntentCreator = requireActivity() as? CouponDetailActivityIntentCreator
                    ?: parentFragment as? CouponDetailActivityIntentCreator
                            ?: kotlin.run {
                                // The warning is written only when the Plank log level allows
                                // Warn.
                                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                    Timber.w("IntentCreatorNotImplemented: CouponDetailActivityIntentCreatorが実装されていない")
                                }
                                // Because run is inline, this return leaves onItemClick itself, so
                                // no detail screen opens and no category ids are recorded.
                                return
                            }
                val intent = couponDetailActivityIntentCreator.createCouponDetailActivityIntent(requireActivity(), item)
                // A null intent skips the launch, but the category ids below are still recorded.
                intent?.let { startCouponDetailActivity(intent) }

                item.categoryIds?.let { addModifyCategoryIdList(it) }
            }
        }

        val onFavoriteButtonClickListener =
            object :
                AbstractCouponListAdapter.OnFavoriteButtonClickListener<CouponForView> {
                // The analytics event is sent right after the request is issued, independent of
                // whether the favorite request later succeeds.
                override fun onClick(position: Int, item: CouponForView, newState: Boolean) {
                    eventPosition = position
                    sendFavoriteContentRequest(item, newState)
                    sendTapCouponFavoriteActionEvent(item, newState)
                }
            }

        val onViewLogListener =
            object : CouponDetailListAdapter.ViewLogListener {
                override fun onCouponShown(position: Int, couponId: Int) {
                    // This listener is handed only to CouponDetailListAdapter, so shown-coupon ids
                    // are reported only in the NONE style.
                    viewModel.addShownCouponId(position, couponId)
                }
            }


        // 詳細の表示スタイル毎にadapterを分ける
        when (couponListConfig.listDetailStyle) {
            // The NONE style is also the only one where initOnScrollListener logs visible rows
            // when scrolling stops.
            DetailStyle.NONE -> {
                // 詳細を表示しない
                pagingAdapter = CouponDetailListAdapter(
                    CouponForViewComparator,
                    imageLoader,
                    couponListConfig.itemViewConfig,
                    onListItemClickListener,
                    onFavoriteButtonClickListener,
                    onViewLogListener
                )
                recyclerLayoutManager = LinearLayoutManager(requireContext())
            }

            DetailStyle.DIALOG, DetailStyle.FULLSCREEN -> {
                // For example, a value of 2 yields a two-span grid, while 1 or 3 both fall to the
                // single-column linear list, because only 2 is treated as a grid.
                if (couponListConfig.listNumberOfColumns == 2) {
                    // 2列で表示
                    pagingAdapter = CouponGridListAdapter(
                        CouponForViewComparator,
                        imageLoader,
                        couponListConfig.itemViewConfig,
                        onListItemClickListener,
                        onFavoriteButtonClickListener)
                    recyclerLayoutManager = GridLayoutManager(requireContext(), couponListConfig.listNumberOfColumns)

                } else {
                    // 1列で表示
                    pagingAdapter = CouponLinearListAdapter(
                        CouponForViewComparator,
                        imageLoader,
                        couponListConfig.itemViewConfig,
                        onListItemClickListener,
                        onFavoriteButtonClickListener
                    )
                    recyclerLayoutManager = LinearLayoutManager(requireContext())
                }
            }
        }
        pagingAdapter.setOnUseButtonClickListener(object: AbstractCouponListAdapter.OnUseButtonClickListener {
            override fun onClick(v: View, coupon: CouponForView) {
                // The tap only opens a confirmation dialog; the use request is sent when the user
                // confirms.
                useCoupon(coupon)
            }
        })
        pagingAdapter.setOnNoticeTextClickClickListener(object: AbstractCouponListAdapter.OnNoticeTextClickClickListener {
            override fun onClick(v: View, coupon: CouponForView) {
                // The dialog opens only when the coupon has notice text, but the analytics event
                // below is sent either way.
                showNoticeTextDialog(coupon)
                sendTapCouponConditionsEvent(coupon)
            }
        })

        // find views
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        val swipeRefreshLayout =
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)

        val listStateView = view.findViewById<NautilusListStateView>(R.id.list_state_view)

        // PREVENT_WHEN_EMPTY makes the RecyclerView wait for data before restoring scroll state.
        pagingAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)

        // setup views
        recyclerView?.let {
            it.adapter = pagingAdapter
            it.layoutManager = recyclerLayoutManager
            // The scroll listener set-up clears any earlier scroll listeners first, so running
            // this again does not stack duplicates.
            initOnScrollListener(it)
        }

        swipeRefreshLayout?.apply {
            setOnRefreshListener {
                // -1 tells the view model that no particular row triggered this refresh; the
                // spinner is turned off later by the load-state collector, not here.
                viewModel.onPreRefresh(-1)
                pagingAdapter.refresh()
            }
            try {
                val typedValue = TypedValue()
                rootView.context.theme.resolveAttribute(
                    android.R.attr.colorAccent, typedValue, true
                )
                // typedValue.data holds the resolved accent color, passed as the single scheme
                // color.
                setColorSchemeColors(typedValue.data)
            } catch (e: Throwable) {
                // アクセントカラーが取得できない場合は既定の色のまま
            }
        }

        listStateView?.apply {
            // The error and empty reload actions below call refresh directly, without the
            // onPreRefresh call that the swipe gesture makes first.
            loading(couponListConfig.listLoadingText)
            error(
                couponListConfig.listErrorTitle,
                couponListConfig.listErrorMessage,
                couponListConfig.listReloadButtonText
            ) {
                pagingAdapter.refresh()
            }
            empty(
                couponListConfig.listEmptyTitle,
                couponListConfig.listEmptyMessage,
                couponListConfig.listEmptyStateShowReloadButton,
                couponListConfig.listReloadButtonText
            ) {
                pagingAdapter.refresh()
            }
        }

        // A null result or an unrecognized request type falls to the else branch and changes
        // nothing.
        viewModel.requestResult
            .observe(viewLifecycleOwner) { result ->
                when (result?.let { CouponRequestType.fromTypeValue(it.requestType) }) {
                    CouponRequestType.GET_COMMON_COUPON_LIST,
                    CouponRequestType.GET_FAVORITE_COUPON_LIST -> {
                        // FAILED shows the error state and hides the list; any other status shows
                        // the loaded state.
                        val hasError = result.status == ResultStatus.FAILED
                        if (hasError) {
                            listStateView?.state(ListLoadState.ERROR)
                        } else {
                            listStateView?.state(ListLoadState.LOADED)
                        }
                        recyclerView?.visibility = if (hasError) View.GONE else View.VISIBLE
                    }
                    CouponRequestType.SET_FAVORITE_COUPON,
                    CouponRequestType.DELETE_FAVORITE_COUPON -> {
                        when (result.status) {
                            ResultStatus.SUCCEEDED -> {
                                // The stored tap position is passed so the view model gets the row
                                // that caused this refresh.
                                viewModel.onPreRefresh(eventPosition)
                                pagingAdapter.refresh()
                            }
                            ResultStatus.FAILED -> {
                                result.message?.let {
                                    // The Snackbar appears only when the result carries a message;
                                    // otherwise the failure is silent.
                                    Snackbar.make(view.rootView, it, Snackbar.LENGTH_LONG).show()
                                }
                            }
                            else -> Unit
                        }
                    }
                    // Each status except the unhandled else path clears modifyUseCoupon, so a
                    // later SUCCEEDED result without a new confirmation makes
                    // sendTapCouponUseEvent return early and send nothing.
                    CouponRequestType.USE_COUPON -> {
                        when (result.status) {
                            ResultStatus.SUCCEEDED -> {
                                sendTapCouponUseEvent()
                                viewModel.onPreRefresh(eventPosition)
                                pagingAdapter.refresh()
                                // sendTapCouponUseEvent must run before this line, because it
                                // captures modifyUseCoupon when it is called.
                                modifyUseCoupon = null
                            }
                            ResultStatus.FAILED -> {
                                modifyUseCoupon = null
                                result.message?.let {
                                    Snackbar.make(view.rootView, it, Snackbar.LENGTH_LONG).show()
                                }
                            }
                            ResultStatus.WARN -> {
                                // WARN only clears the pending coupon, with no refresh and no
                                // message.
                                modifyUseCoupon = null
                            }
                            else -> Unit
                        }
                    }
                    else -> Unit
                }
            }

        // Handles exceptions thrown by either collector below by showing the error state and
        // stopping the swipe spinner; the failed collector does not restart.
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            listStateView?.state(ListLoadState.ERROR)
            swipeRefreshLayout?.isRefreshing = false
        }

        viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
            // Only the refresh state is checked; append and prepend states never change the state
            // view.
            pagingAdapter.loadStateFlow.collectLatest { loadStates ->
                when (loadStates.refresh) {
                    is LoadState.Error -> {
                        recyclerView?.visibility = View.GONE
                        listStateView?.state(ListLoadState.ERROR)
                        swipeRefreshLayout?.isRefreshing = false
                    }
                    is LoadState.Loading -> {
                        listStateView?.state(ListLoadState.LOADING)
                        // The spinner is stopped during loading too, leaving the state view's
                        // loading display as the only indicator.
                        swipeRefreshLayout?.isRefreshing = false
                    }
                    else -> {
                        // For example, a refresh that finishes with 0 items shows the empty state
                        // and hides the list, while 12 items show the loaded state.
                        val isEmpty = pagingAdapter.itemCount == 0
                        if (isEmpty) {
                            listStateView?.state(ListLoadState.EMPTY)
                        }
                        else {
                            listStateView?.state(ListLoadState.LOADED)
                        }
                        recyclerView?.visibility = if (isEmpty) View.GONE else View.VISIBLE
                        swipeRefreshLayout?.isRefreshing = false
                    }
                }
            }
        }

        // 取得イベント設定
        viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
            // collectLatest cancels a pending submitData for older PagingData when newer data
            // arrives.
            viewModel.couponListFlow
                .collectLatest { pagingData ->
                    pagingAdapter.submitData(pagingData)
                }
        }
    }
    // endregion

    // region private
    internal abstract val viewModel: AbstractCouponListViewModel
    /**
     * Used only by the analytics methods, to turn coupon category ids into names.
     */
    internal abstract val categoryViewModel: CategoryListViewModel
    /**
     * Assigned in onViewCreated; refreshOnResume catches the exception thrown if it runs before
     * that.
     */
    protected lateinit var pagingAdapter: AbstractCouponListAdapter
    protected lateinit var config: NautilusCouponConfig
    protected lateinit var couponListConfig: CouponListConfig
    /**
     * Kept so the scroll logging can ask for the first and last fully visible positions.
     */
    private lateinit var recyclerLayoutManager: RecyclerView.LayoutManager
    /**
     * Passed unchanged to every logCouponView call from this fragment.
     */
    private lateinit var onCreateDatetime: String
    /**
     * This one field is shared by every tap-analytics method, and each call replaces it. Each
     * observer removes itself when it runs.
     */
    private lateinit var categorySingleObserver: Observer<List<CategoryForView>>
    /**
     * Set true when any analytics observer receives a category list; after that fetchCategoryList
     * is skipped and a new observer relies on LiveData delivering its current value on
     * registration.
     */
    private var isLoadedCategoryList = false
    /**
     * Set when the user confirms use, read by sendTapCouponUseEvent, and cleared once a SUCCEEDED,
     * FAILED or WARN use result arrives.
     */
    private var modifyUseCoupon: CouponForView? = null

    private fun sendFavoriteContentRequest(item: CouponForView, newState: Boolean) {
        // A coupon without an id sends no request; the id is converted with toInt before it goes
        // to the view model.
        item.couponId?.let { couponId ->
            if (newState) {
                viewModel.sendAddFavoriteCouponRequest(couponId.toInt()) {
                    // Category ids are recorded inside the callback given to the view model, not
                    // at the time of the tap.
                    item.categoryIds?.let { addModifyCategoryIdList(it) }
                }
            } else {
                viewModel.sendDeleteFavoriteCouponRequest(couponId.toInt()) {
                    item.categoryIds?.let { addModifyCategoryIdList(it) }
                }
            }
        }
    }

    private fun useCoupon(item: CouponForView) {
        // Both the id and the type are needed by viewModel.useCoupon, so a coupon missing either
        // shows no dialog.
        if (item.couponId == null || item.couponType == null) {
            return
        }
        val useCouponConfirmDialogFragment = UseCouponConfirmDialogFragment.newInstance(
            config.useCouponConfirmDialogTitle,
            config.useCouponConfirmDialogMessage,
            config.useCouponConfirmDialogUseButtonText,
            config.useCouponConfirmDialogCancelButtonText
        )
        // Nothing is done on cancel; modifyUseCoupon is set before the request so the result
        // observer can find the coupon.
        useCouponConfirmDialogFragment.onConfirmListener = object: UseCouponConfirmDialogFragment.OnConfirmListener {
            override fun onUseCouponConfirm() {
                modifyUseCoupon = item
                viewModel.useCoupon(item.couponId, item.couponType, exchangeId = item.exchangeId)
                item.categoryIds?.let { addModifyCategoryIdList(it) }
            }
        }
        useCouponConfirmDialogFragment.show(parentFragmentManager, "useCoupon")
    }

    private fun showNoticeTextDialog(item: CouponForView) {
        item.noticeText?.run {
            // The close button label is fixed text, not taken from config.
            NoticeTextDialogFragment.newInstance(
                config.useConditionDialogTitle,
                this,
                "閉じる"
            ).show(parentFragmentManager, "notice")
        }
    }

    private fun initOnScrollListener(recyclerView: RecyclerView) {
        recyclerView.clearOnScrollListeners()
        // The listener reads listDetailStyle on each state change, so only the NONE style produces
        // view logs.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (couponListConfig.listDetailStyle == DetailStyle.NONE) {
                    logCouponViewForDetailNone(newState)
                }
            }
        })
    }

    /**
     * When scrolling stops, the first and last fully visible positions are logged; for example,
     * rows 3 to 7 fully on screen give logCouponView(3, 7, onCreateDatetime), and -1 on either
     * side, such as when no row is fully visible, logs nothing.
     */
    private fun logCouponViewForDetailNone(newState: Int) {
        // スクロールが終了したとき
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 最初に表示されているアイテムのポジション
            val firstPosition = when (val lm = recyclerLayoutManager) {
                is LinearLayoutManager -> {
                    lm.findFirstCompletelyVisibleItemPosition()
                }
                is GridLayoutManager -> {
                    lm.findFirstCompletelyVisibleItemPosition()
                }
                else -> {
                    -1
                }
            }

            // 最後に表示されているアイテムのポジション
            val lastPosition = when (val lm = recyclerLayoutManager) {
                is LinearLayoutManager -> {
                    lm.findLastCompletelyVisibleItemPosition()
                }
                is GridLayoutManager -> {
                    lm.findLastCompletelyVisibleItemPosition()
                }
                else -> {
                    -1
                }
            }

            if (firstPosition > -1 && lastPosition > -1) {
                viewModel.logCouponView(firstPosition, lastPosition, onCreateDatetime)
            }
        }
    }

    /**
     * Receives only non-null intents, since onItemClick skips the call when the creator returns
     * null.
     */
    protected abstract fun startCouponDetailActivity(couponDetailActivityIntent: Intent)

    private fun sendTapCouponConditionsEvent(item: CouponForView) {
        val categoryListViewModel = categoryViewModel
        // The event is built only when the category list arrives, because category names are
        // resolved from it; if the LiveData already holds a list, the observer fires as soon as it
        // is registered.
        categorySingleObserver = object : Observer<List<CategoryForView>> {
            override fun onChanged(categoryList: List<CategoryForView>) {
            isLoadedCategoryList = true
            val couponId = item.couponId
            // couponImageText is passed as the categoryListSimpleJsonStyle event field.
            val categoryListSimpleJsonStyle = item.couponImageText
            val categoryNameList = CouponUtil.convertCategoryNameList(item, categoryList)
            val couponType = convertCouponType(item)

            NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapCouponConditions(
                couponId,
                categoryListSimpleJsonStyle,
                categoryNameList,
                couponType
            ))

            // Removing itself inside onChanged makes this observer fire at most once per tap.
            categoryListViewModel.categoryList.removeObserver(this)
            }
        }
        categoryListViewModel.categoryList.observe(
            viewLifecycleOwner,
            categorySingleObserver
        )

        if (!isLoadedCategoryList) {
            // The list is fetched only while no observer has yet received one.
            categoryListViewModel.fetchCategoryList()
        }
    }

    private fun sendTapCouponUseEvent() {
        val categoryListViewModel = categoryViewModel
        // The coupon is captured now, so clearing modifyUseCoupon later does not affect the event.
        val modifyUseCoupon = modifyUseCoupon ?: return
        // The observer reads the captured local value, not the field, so the use result handler
        // can clear the field without affecting this event.
        categorySingleObserver = object : Observer<List<CategoryForView>> {
            override fun onChanged(categoryList: List<CategoryForView>) {
            isLoadedCategoryList = true

            val couponId = modifyUseCoupon.couponId
            val categoryListSimpleJsonStyle = modifyUseCoupon.couponImageText
            val categoryNameList = CouponUtil.convertCategoryNameList(modifyUseCoupon, categoryList)
            val couponType = convertCouponType(modifyUseCoupon)

            NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapCouponUse(
                couponId,
                categoryListSimpleJsonStyle,
                categoryNameList,
                couponType
            ))

            categoryListViewModel.categoryList.removeObserver(this)
            }
        }
        categoryListViewModel.categoryList.observe(
            viewLifecycleOwner,
            categorySingleObserver
        )

        if (!isLoadedCategoryList) {
            categoryListViewModel.fetchCategoryList()
        }
    }

    private fun sendTapCouponFavoriteActionEvent(item: CouponForView, newState: Boolean) {
        val categoryListViewModel = categoryViewModel
        categorySingleObserver = object : Observer<List<CategoryForView>> {
            override fun onChanged(categoryList: List<CategoryForView>) {
            isLoadedCategoryList = true

            // newState picks the event: true for an added favorite, false for a removed one.
            if (newState) {
                sendTapCouponFavoriteAddEvent(item, categoryList)
            } else {
                sendTapCouponFavoriteDeleteEvent(item, categoryList)
            }
            categoryListViewModel.categoryList.removeObserver(this)
            }
        }
        categoryListViewModel.categoryList.observe(
            viewLifecycleOwner,
            categorySingleObserver
        )

        if (!isLoadedCategoryList) {
            categoryListViewModel.fetchCategoryList()
        }
    }

    /**
     * Builds the same four fields as the other tap events, from the item and the delivered
     * category list.
     */
    private fun sendTapCouponFavoriteAddEvent(item: CouponForView, categoryList: List<CategoryForView>) {
        val couponId = item.couponId
        val categoryListSimpleJsonStyle = item.couponImageText
        val categoryNameList = CouponUtil.convertCategoryNameList(item, categoryList)
        val couponType = convertCouponType(item)

        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapCouponFavoriteAdd(
            couponId,
            categoryListSimpleJsonStyle,
            categoryNameList,
            couponType
        ))
    }

    /**
     * Identical to the add event except for the event type sent.
     */
    private fun sendTapCouponFavoriteDeleteEvent(item: CouponForView, categoryList: List<CategoryForView>) {
        val couponId = item.couponId
        val categoryListSimpleJsonStyle = item.couponImageText
        val categoryNameList = CouponUtil.convertCategoryNameList(item, categoryList)
        val couponType = convertCouponType(item)

        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapCouponFavoriteDelete(
            couponId,
            categoryListSimpleJsonStyle,
            categoryNameList,
            couponType
        ))
    }

    /**
     * As a when expression over the enum, it must stay exhaustive, so adding a CouponType value
     * stops this from compiling until it is mapped; a null type gives a null analytics type.
     */
    private fun convertCouponType(coupon: CouponForView) = when (coupon.couponType) {
        null -> null
        CouponType.COMMON -> NautilusBasicAnalyticsEvent.CouponType.COMMON
        CouponType.PRIVATE -> NautilusBasicAnalyticsEvent.CouponType.PRIVATE
        CouponType.FAVORITE_SHOP -> NautilusBasicAnalyticsEvent.CouponType.FAVORITE_SHOP
        CouponType.PRIZE -> NautilusBasicAnalyticsEvent.CouponType.PRIZE
    }
    // endregion

    // region protected
    protected fun refreshOnResume() {
        // Any exception is swallowed, for example when pagingAdapter is not yet assigned, in which
        // case onPreRefresh may already have run with -1 before the failure.
        try {
            viewModel.onPreRefresh(-1)
            pagingAdapter.refresh()
        } catch (e: Exception) {
            // nothing
        }
    }
    // endregion
}
