/*
 * Shows a refreshable list of lotteries loaded through a view model, switching a state view
 * between loading, empty, error and loaded as results arrive. Tapping an item asks the host
 * activity or parent fragment for a detail intent and launches it through a launcher registered by
 * a lifecycle observer. A non-negative id returned from the detail screen is sent on an
 * activity-scoped event bus with sender -1, and list fragments whose hashCode differs from the
 * sender ask their view model to update that lottery. Item and list notifications from the view
 * model refill the list the adapter reads, then notify the adapter.
 */
package com.seldedex.ma2.lottery_ui.view

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.lottery_ui.NautilusLotteryUI
import com.seldedex.ma2.lottery_ui.config.NautilusLotteryUIConfig
import com.seldedex.ma2.lottery_ui.databinding.FragmentLotteryListBinding
import com.seldedex.ma2.lottery_ui.viewmodel.NautilusLotteryEventBusViewModel
import com.seldedex.ma2.lottery_ui.viewmodel.NautilusLotteryListViewModel
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusCommonRecyclerViewAdapter

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

class NautilusLotteryListViewFragment : Fragment() {

    /**
     * Fragment-scoped view model that holds the fetched lottery list, the loading flag and the
     * request results.
     */
    private val viewModel: NautilusLotteryListViewModel by viewModels()
    /**
     * Scoped to the activity, so every fragment in the same activity sees the same lottery-id
     * flow.
     */
    private val eventBusViewModel: NautilusLotteryEventBusViewModel by activityViewModels()
    /**
     * The adapter is given this exact instance, so updateLotteryList refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private val lotteryList: MutableList<LotteryForView> = mutableListOf()
    /**
     * Ids of lotteries whose detail screen was opened from this list; it is only appended to here.
     */
    private val modifyLotteryIdList: MutableList<Int> = mutableListOf()
    private lateinit var config: NautilusLotteryUIConfig
    private lateinit var lotteryListConfig: LotteryListConfig
    private lateinit var recyclerAdapter: LotteryListItemRecyclerViewAdapter
    private lateinit var recyclerLayoutManager: RecyclerView.LayoutManager
    /**
     * Assigned near the end of onViewCreated; item clicks call it, so it must be set before any
     * item can be tapped.
     */
    private lateinit var observer: LotteryListViewFragmentLifecycleObserver

    private var _binding: FragmentLotteryListBinding? = null
    /**
     * Valid only between onCreateView and destruction of the view; reading it outside that span
     * throws because of the !!.
     */
    private val binding get() = _binding!!

    companion object {
        @JvmStatic
        fun newInstance() = NautilusLotteryListViewFragment()
    }

    private fun addModifyLotteryIdList(lotteryId: Int) {
        modifyLotteryIdList.add(lotteryId)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // LotteryListConfig reads through this field on every access, so it must be set before the
        // view is built.
        config = NautilusLotteryUI.config
        lotteryListConfig = LotteryListConfig()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentLotteryListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = binding.toolbar
        setHasOptionsMenu(true)
        toolbar.title = config.listScreenTitle
        toolbar.setNavigationOnClickListener {
            (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
        }
        (requireActivity() as? AppCompatActivity)?.let { activity ->
            activity.setSupportActionBar(toolbar)
            // As task root, Up is shown only when the fragment back stack has entries to pop;
            // otherwise Up is always shown, since another activity lies below in the task.
            if (activity.isTaskRoot) {
                if (activity.supportFragmentManager.backStackEntryCount > 0) {
                    activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                } else {
                    activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                }
            } else {
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }

        // RecyclerViewのセットアップ
        recyclerAdapter = LotteryListItemRecyclerViewAdapter(
            config, ImagingUtil.getImageLoader(requireContext()), lotteryList
        ).apply {
            setOnClickListener(object :
                NautilusCommonRecyclerViewAdapter.OnListItemClickListener<LotteryForView> {
                override fun onItemClick(v: View, item: LotteryForView) {
                    // Looks for the intent creator first on the activity, then on the parent
                    // fragment; if neither implements it, a warning is logged when the log level
                    // allows and the click does nothing.
                    val intentCreator =
                        requireActivity() as? NautilusLotteryDetailActivityIntentCreator
                            ?: this@NautilusLotteryListViewFragment.parentFragment as? NautilusLotteryDetailActivityIntentCreator
                            ?: run {
                                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                    Timber.w("IntentCreatorNotImplemented: LotteryDetailActivityIntentCreatorが実装されていない")
                                }
                                // Returns from onItemClick, so no intent is built and the id is
                                // not recorded.
                                return
                            }
                    val lotteryId = item.lotteryId
                    val intent = intentCreator.createLotteryDetailActivityIntent(
                        requireActivity(),
                        lotteryId
                    )

                    // Launching through the registered launcher makes the detail screen's result
                    // come back to onLotteryDetailResult.
                    observer.startLotteryDetailActivity(intent)
                    addModifyLotteryIdList(lotteryId)
                }
            })
        }
        recyclerLayoutManager = LinearLayoutManager(activity)


        val recycler = binding.recycler
        val swipeRefresh = binding.swipeRefresh

        recycler.adapter = recyclerAdapter
        recycler.layoutManager = recyclerLayoutManager

        // The recycler stays hidden until a GET_LOTTERY_LIST result succeeds with a non-empty
        // list.
        swipeRefresh.setOnRefreshListener {
            recycler.visibility = View.GONE
            fetchLottery()
        }

        // SwipeRefreshLayoutのインジケータが表示されているときの色をテーマの色に変える
        runCatching {
            // Resolves the theme's colorAccent; runCatching swallows any failure, leaving the
            // indicator's default colors.
            val typedValue = TypedValue()
            swipeRefresh.rootView.context.theme.resolveAttribute(
                android.R.attr.colorAccent,
                typedValue,
                true
            )
            swipeRefresh.setColorSchemeColors(typedValue.data)
        }

        // Sets the texts for each state; both the error and the empty reload buttons call
        // fetchLottery.
        binding.listStateView.run {
            loading(lotteryListConfig.listLoadingText)
            error(
                lotteryListConfig.listErrorTitle,
                lotteryListConfig.listErrorMessage,
                lotteryListConfig.listReloadButtonText
            ) {
                fetchLottery()
            }
            empty(
                lotteryListConfig.listEmptyTitle,
                lotteryListConfig.listEmptyMessage,
                lotteryListConfig.listEmptyShowReloadButton,
                lotteryListConfig.listReloadButtonText,
            ) {
                fetchLottery()
            }
        }

        // ローディング状態の変化を監視します.
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            if (swipeRefresh.isRefreshing.not()) {
                // Without a swipe in progress, only the start of loading is shown here; the end is
                // handled by the result observer. During a swipe refresh the indicator alone
                // tracks loading and is hidden when isLoading turns false.
                if (isLoading) {
                    binding.listStateView.state(ListLoadState.LOADING)
                }
            } else {
                swipeRefresh.isRefreshing = isLoading
            }
        }

        //Viewの表示用にLotteryForViewクラスのまま表示用のリストに格納しておく
        updateLotteryList()

        // 抽選リスト取得の処理結果を監視します
        viewModel.requestResult.observe(viewLifecycleOwner) { result ->
            val requestType = result?.requestType?.let { LotteryRequestType.fromTypeValue(it) }
            // Results of other request types share this LiveData and are skipped; a null result or
            // type maps to null and is skipped too.
            if (requestType != LotteryRequestType.GET_LOTTERY_LIST) return@observe
            when (result?.status) {
                // WARN counts as success: a null or empty list shows EMPTY and hides the recycler,
                // anything else shows LOADED and reveals it.
                ResultStatus.SUCCEEDED, ResultStatus.WARN -> {
                    val newList = viewModel.lotteryList
                    if (newList.isNullOrEmpty()) {
                        binding.listStateView.state(ListLoadState.EMPTY)
                        recycler.visibility = View.GONE
                    } else {
                        binding.listStateView.state(ListLoadState.LOADED)
                        recycler.visibility = View.VISIBLE
                    }
                }
                // On failure only the state view changes; the recycler keeps whatever visibility
                // it had.
                ResultStatus.FAILED -> {
                    binding.listStateView.state(ListLoadState.ERROR)
                }
                else -> {
                    // それ以外の場合は何もしない
                }
            }
        }

        // 抽選情報の更新を監視します
        viewModel.notifyItemUpdate.observe(viewLifecycleOwner) { lottery ->
            updateLotteryList()

            // updateLotteryList has just copied viewModel.lotteryList into the adapter's list, so
            // this index matches the adapter position; an id not in the list gives -1 and nothing
            // is redrawn.
            val index = viewModel.lotteryList.indexOfFirst { item ->
                item.lotteryId == lottery.lotteryId
            }
            if (index != -1) {
                recyclerAdapter.notifyItemChanged(index)
            }
        }

        // 抽選リストの更新を監視します
        viewModel.notifyListUpdate.observe(viewLifecycleOwner) { isListChange ->
            if (isListChange) {
                updateLotteryList()
                // A full rebind, since the list may have changed size or order.
                recyclerAdapter.notifyDataSetChanged()
            }
        }


        // 抽選リストを取得します
        fetchLottery()

        // The fragment is already created here, so adding the observer runs its onCreate at once
        // and registers the launcher in the activity's registry.
        observer = LotteryListViewFragmentLifecycleObserverImpl(requireActivity().activityResultRegistry)
        lifecycle.addObserver(observer)

        //他viewModelからのlotteryId取得
        eventBusViewModel.targetLotteryIdListFlow
            .onEach { pair ->
                if (pair.first == this.hashCode()) {
                    // Events carrying this fragment's hashCode were sent by itself and are
                    // skipped; the detail result is sent with -1, so it still reaches this
                    // fragment.
                    return@onEach
                }
                // Collection runs in the view's lifecycle scope, so it stops when the view is
                // destroyed.
                viewModel.updateLottery(pair.second)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a detail screen sends the event again.
        sendShowLotteryList()
    }

    private fun fetchLottery() {
        // LOADING is shown before the request starts; the requestResult observer later replaces
        // it.
        binding.listStateView.state(ListLoadState.LOADING)
        viewModel.fetchLotteryList()
    }

    /**
     * Copies the view model's list into the adapter's list without notifying the adapter; callers
     * issue the notify that fits the change.
     */
    private fun updateLotteryList() {
        lotteryList.run {
            clear()
            addAll(viewModel.lotteryList)
        }
        val requestResult = viewModel.requestResult.value
        val status = requestResult?.status
        // EMPTY is set only when the last result succeeded or warned; an empty list while loading
        // or after a failure leaves the state untouched.
        if ((lotteryList.isEmpty() &&
                    (status == ResultStatus.SUCCEEDED || status == ResultStatus.WARN))
        ) {
            binding.listStateView.state(ListLoadState.EMPTY)
        }
    }

    private fun sendShowLotteryList() {
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.ShowLotteryList()
        )
    }

    private open inner class LotteryListViewFragmentLifecycleObserver(
        private val registry: ActivityResultRegistry
    ) :
        DefaultLifecycleObserver {
        /**
         * Set in onCreate; calling startLotteryDetailActivity before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var startForResult: ActivityResultLauncher<Intent?>

        override fun onCreate(owner: LifecycleOwner) {
            // Registering with the owner ties the launcher to that lifecycle, so it is
            // unregistered when the owner is destroyed.
            startForResult = registry.register(
                "lotteryDetail",
                owner,
                NautilusLotteryDetailViewFragment.LotteryDetailResultContract()
            ) { lotteryId ->
                lotteryId?.let {
                    // A null id from the contract is ignored, so nothing is broadcast.
                    onLotteryDetailResult(it)
                }
            }
        }

        fun startLotteryDetailActivity(lotteryDetailActivityIntent: Intent): Unit {
            startForResult.launch(lotteryDetailActivityIntent)
        }

        /**
         * A negative id means nothing changed on the detail screen; a non-negative one is
         * broadcast with sender -1, which no fragment's own-event check is meant to match.
         */
        protected open fun onLotteryDetailResult(lotteryId: Int) {
            //遷移先で変更があればLoadする
            if (lotteryId >= 0) {
                eventBusViewModel.sendLotteryId(-1,lotteryId)
            }
        }
    }

    private inner class LotteryListViewFragmentLifecycleObserverImpl(
        registry: ActivityResultRegistry
    ) :
        LotteryListViewFragmentLifecycleObserver(registry) {

        /**
         * Applies the same rule as the base class: only ids of 0 or more are broadcast, with
         * sender -1.
         */
        override fun onLotteryDetailResult(lotteryId: Int) {
            //遷移先で変更があればLoadする
            if (lotteryId >= 0) {
                eventBusViewModel.sendLotteryId(-1,lotteryId)
            }
        }

    }

    /**
     * Each property forwards to config on every read, so values always follow what config holds at
     * that moment.
     */
    private inner class LotteryListConfig {
        val listLoadingText: String
            get() = config.listLoadingText
        val listEmptyTitle: String
            get() = config.listEmptyStateTitle
        val listEmptyMessage: String
            get() = config.listEmptyStateMessage
        val listEmptyShowReloadButton: Boolean
            get() = config.listEmptyStateShowReloadButton
        val listErrorTitle: String
            get() = config.listLoadErrorTitle
        val listErrorMessage: String
            get() = config.listLoadErrorMessage
        val listReloadButtonText: String
            get() = config.listReloadButtonText
    }

}
