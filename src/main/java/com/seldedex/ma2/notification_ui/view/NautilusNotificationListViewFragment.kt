/*
 * Shows a paged notification history list and maps the paging adapter's load states onto a status
 * view, the list and a swipe-to-refresh spinner. Screen texts come from the global config read in
 * onCreate. A view model shared at activity scope supplies the PagingData and stores the first and
 * last visible positions. Two coroutines tied to the view lifecycle run side by side: one picks
 * exactly one of error, loading, empty or loaded for each load state, and the other feeds each new
 * PagingData into the adapter.
 */
package com.seldedex.ma2.notification_ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.notification_ui.NautilusNotificationUi
import com.seldedex.ma2.notification_ui.config.NautilusNotificationUiConfig
import com.seldedex.ma2.notification_ui.databinding.FragmentNautilusNotificationListViewBinding
import com.seldedex.ma2.notification_ui.viewmodel.NotificationListViewModel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 通知履歴リスト画面
 */
class NautilusNotificationListViewFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): NautilusNotificationListViewFragment =
            NautilusNotificationListViewFragment()
    }

    /**
     * Scoped to the activity, so the view model outlives this fragment's view and keeps the saved
     * positions across view recreation.
     */
    private val viewModel by activityViewModels<NotificationListViewModel>()

    private var _binding: FragmentNautilusNotificationListViewBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private lateinit var config: NautilusNotificationUiConfig
    internal lateinit var pagingAdapter: NautilusNotificationListItemRecyclerViewAdapter
    /**
     * Assigned in onViewCreated; updateVisibleItemPosition, called from onPause and swipe refresh,
     * depends on that having run first.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before any view exists, so every later callback can use the texts and flags.
        config = NautilusNotificationUi.config
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The parent is not attached here, because the fragment manager adds the returned root
        // itself.
        _binding = FragmentNautilusNotificationListViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding.toolbar) {
            title = config.historyListScreenTitle
            setNavigationOnClickListener {
                (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
            }

            (requireActivity() as? AppCompatActivity)?.run {
                // Here this@with is the toolbar, so the supportActionBar calls below act on it.
                setSupportActionBar(this@with)

                // タスクのルートにいて、かつスタックにFragmentがない場合のみ
                // AppCompatActivityの戻るボタンを非表示にする。
                if (isTaskRoot) {
                    // For example, a task root with zero back-stack entries hides the up arrow,
                    // while one or more entries, or an activity that is not the root, shows it.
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

        val loader = Coil.imageLoader(requireActivity())
        pagingAdapter = NautilusNotificationListItemRecyclerViewAdapter(
            config = config,
            imageLoader = loader,
            diffCallback = NautilusRemoteMessageComparator
        )

        // リスト
        with(binding.recycler) {
            adapter = pagingAdapter
            linearLayoutManager = LinearLayoutManager(requireActivity())
            layoutManager = linearLayoutManager
        }

        with(binding.listStateView) {
            loading(
                config.historyListLoadingText
            )

            error(
                title = config.historyListLoadErrorTitle,
                message = config.historyListLoadErrorMessage,
                reloadText = config.historyListReloadButtonText
            ) {
                // Positions are reset to 0,0 before the reload, so a retry after an error starts
                // from the top.
                resetVisibleItemPosition()
                pagingAdapter.refresh()
            }

            empty(
                title = config.historyListEmptyStateTitle,
                message = config.historyListEmptyStateMessage,
                isShowReloadButton = config.historyListEmptyStateShowReloadButton,
                reloadText = config.historyListReloadButtonText
            ) {
                resetVisibleItemPosition()
                pagingAdapter.refresh()
            }
        }

        // 例外発生時はエラー表示にする
        val handler = CoroutineExceptionHandler { _, _ ->
            binding.listStateView.state(ListLoadState.ERROR)
            binding.swipeRefresh.isRefreshing = false
        }

        viewLifecycleOwner.lifecycleScope.launch(handler) {
            pagingAdapter.loadStateFlow.collectLatest { loadState ->
                Plank.d("loadState:$loadState")
                // Error is checked before Loading, and each branch returns early. This skips the
                // item-count check while a refresh is still running or has failed.
                if (loadState.refresh is LoadState.Error) {
                    binding.listStateView.state(ListLoadState.ERROR)
                    binding.recycler.visibility = View.GONE
                    binding.swipeRefresh.isRefreshing = false
                    return@collectLatest
                }
                if (loadState.refresh is LoadState.Loading) {
                    binding.listStateView.state(ListLoadState.LOADING)
                    binding.recycler.visibility = View.GONE
                    binding.swipeRefresh.isRefreshing = false
                    return@collectLatest
                }
                // Reached only once refresh is neither Error nor Loading. For example, a first
                // page with no notifications gives itemCount 0 and the empty state.
                if (pagingAdapter.itemCount == 0) {
                    binding.listStateView.state(ListLoadState.EMPTY)
                    binding.recycler.visibility = View.GONE
                } else {
                    binding.listStateView.state(ListLoadState.LOADED)
                    binding.recycler.visibility = View.VISIBLE
                }
                binding.swipeRefresh.isRefreshing = false
            }
        }

        viewLifecycleOwner.lifecycleScope.launch(handler) {
            // collectLatest cancels a pending submitData when a newer PagingData arrives.
            viewModel.remoteMessageListFlow.collectLatest { pagingData ->
                pagingAdapter.submitData(pagingData)
            }
        }

        binding.swipeRefresh.setOnRefreshListener {
            // Unlike the reload buttons, a swipe records the current positions instead of
            // resetting them to the top.
            updateVisibleItemPosition()
            pagingAdapter.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // This event is sent on every resume, so coming back from another screen counts again.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowPushList())
    }

    override fun onPause() {
        super.onPause()
        // Saves the positions whenever the screen leaves the foreground.
        updateVisibleItemPosition()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding on to the destroyed view hierarchy.
        _binding = null
    }

    // 見えている先頭 / 末尾のpositionを保存しておく
    private fun updateVisibleItemPosition() {
        val first = linearLayoutManager.findFirstVisibleItemPosition()
        val last = linearLayoutManager.findLastVisibleItemPosition()

        // NO_POSITION is replaced by 0, so the view model only gets non-negative values. For
        // example, an empty list sends (0, 0).
        val firstPosition = if (first == RecyclerView.NO_POSITION) 0 else first
        val lastPosition = if (last == RecyclerView.NO_POSITION) 0 else last

        viewModel.updateVisibleItemPosition(firstPosition, lastPosition)
    }

    // 表示位置を先頭にリセットする
    private fun resetVisibleItemPosition() {
        // This sends the same values as the empty-list case in updateVisibleItemPosition.
        viewModel.updateVisibleItemPosition(0, 0)
    }
}
