/*
 * Shows one category's content as a page inside a pager parent fragment, or content for all
 * categories when categoryId is null. onCreate reads the arguments written by newInstance into
 * categoryId and passes it, with the configured sort key, to the list view model. When categories
 * change, this page sends its hashCode and the changed ids through an event bus view model shared
 * by its sibling pages. Each sibling then refreshes its paging adapter if the change concerns it.
 * Opening a detail screen is handed to the parent fragment.
 */
package com.seldedex.ma2.content.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.seldedex.ma2.content.ContentSortKey
import com.seldedex.ma2.content.R
import com.seldedex.ma2.content.viewmodel.CategoryListViewModel
import com.seldedex.ma2.content.viewmodel.CommonContentListViewModel
import com.seldedex.ma2.content.viewmodel.ContentEventBusViewModel
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CommonContentListFragment
    : AbstractContentListFragment(R.layout.fragment_content_list) {

    // Scoped to the parent fragment, so every sibling list page in the pager shares one instance
    // and receives the others' events.
    private val eventBusViewModel: ContentEventBusViewModel by
    viewModels(ownerProducer = { requireParentFragment() })

    override val viewModel: CommonContentListViewModel by viewModels()

    override val categoryViewModel: CategoryListViewModel by viewModels()

    override fun addModifyCategoryIdList(categoryIdList: List<Int>) {
        super.addModifyCategoryIdList(categoryIdList)
        // The hashCode marks this instance as the sender, so the collector in onViewCreated can
        // skip its own event.
        eventBusViewModel.sendCategoryIdList(hashCode(), categoryIdList)
    }

    // The fragment must be hosted by a CommonContentListPagerFragment. requireParentFragment
    // throws if there is no parent, and the cast throws ClassCastException for any other parent
    // type.
    override fun startContentDetailActivity(contentDetailActivityIntent: Intent) {
        // コンテンツ詳細画面の起動は親フラグメントに任せる
        val fragment:
                CommonContentListPagerFragment =
            this.requireParentFragment()
                as CommonContentListPagerFragment
        fragment.contentListFragmentLifecycleObserver
            .startContentDetailActivity(contentDetailActivityIntent)
    }

    // Configurations
    protected inner class CommonContentListConfig: ContentListConfig {
        override val listLoadingText: String
            get() = this@CommonContentListFragment.config.listLoadingText

        override val listEmptyTitle: String
            get() = this@CommonContentListFragment.config.listEmptyStateTitle

        override val listEmptyMessage: String
            get() = this@CommonContentListFragment.config.listEmptyStateMessage

        override val listEmptyStateShowReloadButton: Boolean
            get() = this@CommonContentListFragment.config.listEmptyStateShowReloadButton

        override val listErrorTitle: String
            get() = this@CommonContentListFragment.config.listLoadErrorTitle

        override val listErrorMessage: String
            get() = this@CommonContentListFragment.config.listLoadErrorMessage

        override val listReloadButtonText: String
            get() = this@CommonContentListFragment.config.listReloadButtonText
    }

    // Argument Fetch & Store
    companion object {
        private const val ARG_CATEGORY_ID = "categoryId"
        private const val ARG_CATEGORY_NAME = "categoryName"
        /**
         * Stored in the Bundle in place of a null categoryId, because putInt cannot hold null.
         * onCreate maps it back to null.
         */
        private const val CATEGORY_ID_ALL = -525840

        @JvmStatic
        fun newInstance(categoryId: Int, categoryName: String) : CommonContentListFragment {
            val f = CommonContentListFragment()
            val args = Bundle()
            args.putInt(ARG_CATEGORY_ID, categoryId)
            args.putString(ARG_CATEGORY_NAME, categoryName)
            f.arguments = args
            return f
        }

        @JvmStatic
        fun newInstance(categoryForView: CategoryForView) : CommonContentListFragment {
            val f = CommonContentListFragment()
            val args = Bundle()
            // A CategoryForView with no categoryId becomes the all-categories page.
            args.putInt(
                ARG_CATEGORY_ID,
                categoryForView.categoryId ?: CATEGORY_ID_ALL
            )
            args.putString(
                ARG_CATEGORY_NAME,
                categoryForView.categoryName
            )
            f.arguments = args
            return f
        }
    }

    private var categoryId: Int? = null
    private var categoryName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contentListConfig = CommonContentListConfig()

        // Without arguments, categoryId stays null and the page acts as the all-categories list.
        // If the Bundle lacks the key, getInt yields 0 rather than null.
        arguments?.let {
            categoryId = if (it.getInt(ARG_CATEGORY_ID) == CATEGORY_ID_ALL) {
                null
            } else {
                it.getInt(ARG_CATEGORY_ID)
            }

            categoryName = it.getString(ARG_CATEGORY_NAME)
        }

        viewModel.categoryId = categoryId
        // Both config values must be recognised by fromConfig. If either yields null, sortKeyList
        // is null; otherwise the list holds exactly one ContentSortKey.
        viewModel.sortKeyList =
            ContentSortKey.KeyName.fromConfig(config.listContentSortKeyName)?.let { keyName: ContentSortKey.KeyName ->
                ContentSortKey.Order.fromConfig(config.listContentSortKeyOrder)?.let { order: ContentSortKey.Order ->
                    listOf(ContentSortKey(keyName, order))
                }
            }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        eventBusViewModel.targetCategoryIdFlow.onEach { target ->
            if (target.first == this.hashCode()) {
                Plank.d("updateContent abort(self) hash:${this.hashCode()} categoryId:${this.categoryId}")
            } else {
                // The all-categories page refreshes on every event from another page, whatever ids
                // the event carries.
                if (this.categoryId == null) { // for all category
                    Plank.d("updateContent(any category) hash:${this.hashCode()}")
                    pagingAdapter.refresh()
                } else if (target.second == null) {
                    Plank.d("updateContent abort(category mismatch) hash:${this.hashCode()} categoryId:${this.categoryId}")
                } else {
                    // Example: a page for category 7 refreshes on ids [3, 7] and ignores [3, 5].
                    if (target.second!!.contains(this.categoryId)) {
                        Plank.d("updateContent hash:${this.hashCode()} categoryId:${this.categoryId}")
                        pagingAdapter.refresh()
                    } else {
                        Plank.d("updateCoupon abort hash:${this.hashCode()} categoryId:${this.categoryId}")
                    }
                }
            }
            if (target.first == this.hashCode()) {
                Plank.d("updateContent abort hash:${this.hashCode()} categoryId:${this.categoryId}")
                return@onEach
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
