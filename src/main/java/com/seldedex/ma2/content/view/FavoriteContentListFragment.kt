/*
 * Shows the favorites list using the shared list fragment, with favorite-specific texts, a toolbar
 * close item that finishes the activity, and an analytics event on each resume. When the base
 * class reports changed category IDs, setResult stores them without repeats as the activity's
 * RESULT_OK result. FavoriteContentListResultContract reads that result back as a list for the
 * caller. Opening content detail goes through a lifecycle observer built on the activity's result
 * registry in onViewCreated, and any return from detail reloads the paged list.
 */
package com.seldedex.ma2.content.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.viewModels
import com.google.android.material.appbar.MaterialToolbar
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.content.R
import com.seldedex.ma2.content.viewmodel.CategoryListViewModel
import com.seldedex.ma2.content.viewmodel.FavoriteContentListViewModel
import com.seldedex.ma2.util.imaging.ImagingUtil

/**
 * お気に入り一覧画面です
 */
internal class FavoriteContentListFragment : AbstractContentListFragment(R.layout.fragment_favorite_content_list) {
    companion object {
        /**
         * Item ID of the only menu item, the close action, added in onViewCreated.
         */
        private const val MENU_CLOSE = 1
        /**
         * Intent extra key written by setResult and read by parseResult, so both sides must keep
         * using this constant.
         */
        private const val RESULT_MODIFY_CONTENT_ID_LIST: String = "modifyContentIdList"

        @JvmStatic
        fun newInstance(): FavoriteContentListFragment {
            return FavoriteContentListFragment()
        }
    }

    /**
     * お気に入り変更IDのリストを返すコントラクト
     */
    internal class FavoriteContentListResultContract : ActivityResultContract<Intent, List<Int>?>() {
        /**
         * The caller builds the full intent, so it is passed through unchanged.
         */
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): List<Int>? {
            // Any other result code, such as RESULT_CANCELED when nothing was changed, gives null;
            // a missing extra also gives null, and an extra of [3, 5] gives listOf(3, 5).
            return if (resultCode == Activity.RESULT_OK)
                intent?.getIntArrayExtra(RESULT_MODIFY_CONTENT_ID_LIST)?.toList()
            else
                null
        }
    }

    /**
     * Both view models are scoped to this fragment through viewModels(), so they are kept only as
     * long as this fragment.
     */
    override val viewModel: FavoriteContentListViewModel by viewModels()
    override val categoryViewModel: CategoryListViewModel by viewModels()

    /**
     * Assigned in onViewCreated; calling startContentDetailActivity before that throws because the
     * property is still uninitialized.
     */
    private lateinit var observer: ContentListFragmentLifecycleObserver

    /**
     * The activity result is rewritten after every change, so it always holds the whole
     * accumulated list even if no later step runs.
     */
    override fun addModifyCategoryIdList(categoryIdList: List<Int>) {
        super.addModifyCategoryIdList(categoryIdList)
        setResult()
    }

    /**
     * 変更されたコンテンツID一覧をIntentに組み立て、結果を返します
     */
    private fun setResult() {
        // distinct keeps the first occurrence in order, so [2, 5, 2] is sent as [2, 5].
        val resultIntent = Intent().putExtra(
            RESULT_MODIFY_CONTENT_ID_LIST,
            modifiedCategoryIdList.distinct().toIntArray()
        )
        requireActivity().setResult(Activity.RESULT_OK, resultIntent)
    }

    override fun startContentDetailActivity(contentDetailActivityIntent: Intent) {
        observer.startContentDetailActivity(contentDetailActivityIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned in onCreate, which runs before any of the fragment's view callbacks.
        contentListConfig = FavoriteContentListConfig()
    }

    /**
     * Each property reads the favorite-list variant of a config value at the moment it is
     * accessed.
     */
    protected inner class FavoriteContentListConfig : ContentListConfig {
        override val listLoadingText: String
            get() = config.favoriteListLoadingText
        override val listEmptyTitle: String
            get() = config.favoriteListEmptyStateTitle
        override val listEmptyMessage: String
            get() = config.favoriteListEmptyStateMessage
        override val listEmptyStateShowReloadButton: Boolean
            get() = config.favoriteListEmptyStateShowReloadButton
        override val listErrorTitle: String
            get() = config.favoriteListLoadErrorTitle
        override val listErrorMessage: String
            get() = config.favoriteListLoadErrorMessage
        override val listReloadButtonText: String
            get() = config.favoriteListReloadButtonText
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activityResultRegistry = requireActivity().activityResultRegistry
        // A new observer is built for each created view and attached to the fragment's lifecycle,
        // which then delivers lifecycle events to it.
        observer = ContentListFragmentLifecycleObserverImpl(activityResultRegistry)
        lifecycle.addObserver(observer)

        // お気に入り一覧のツールバー
        val toolbar = view.findViewById<MaterialToolbar?>(R.id.toolbar) ?: return
        // When the layout has no toolbar, the early return above skips all of the toolbar setup.
        toolbar.title = config.favoriteListScreenTitle
        val menu = toolbar.menu
        // Removes any items already present, so the close item is the only entry.
        menu.clear()
        val closeMenuItem: MenuItem = menu.add(Menu.NONE, MENU_CLOSE, Menu.NONE, config.listScreenTitle)
        closeMenuItem.icon = ImagingUtil.getDrawableFromConfig(
            requireContext(), R.drawable::class.java,
            "ma_contents_favorite_list_close_button",
            R.drawable.ma_contents_favorite_list_close_button)
        // Keeps the close icon on the toolbar instead of moving it into the overflow menu.
        closeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        closeMenuItem.setOnMenuItemClickListener {
            // Finishing keeps the last result stored by setResult; returning true marks the click
            // as handled.
            requireActivity().finish()
            true
        }
    }

    private inner class ContentListFragmentLifecycleObserverImpl(registry: ActivityResultRegistry) :
        ContentListFragmentLifecycleObserver(registry) {
        override fun onContentDetailResult(contentId: Int, categoryIdList: List<Int>) {
            // The arguments are ignored, so every return from detail reloads the whole list.
            pagingAdapter.refresh()
        }
    }

    override fun onResume() {
        super.onResume()

        // Sent on every resume, including each return from content detail.
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.ShowContentsFavoriteList()
        )
    }

}
