/*
 * Shows one content item in detail: it reads the content id from the host activity's intent, asks
 * the activity-scoped CommonContentDetailViewModel to fetch it, and renders the outcome through
 * LiveData observers bound to the view lifecycle. Two observers on requestResult share the work:
 * one sets the activity result or shows the error dialog that closes the screen, and the other
 * hides the loading view and reports favorite failures. bindView fills the views, links the
 * favorite checkbox to add and delete requests, and loads the lowest-sortNo image in a coroutine
 * that onDestroyView cancels. Analytics events pair the current content with the category list by
 * chaining one-shot observers held in shared fields. ContentDetailResultContract turns the
 * finished activity's result back into a ContentEvent.
 */
package com.seldedex.ma2.content.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import coil.ImageLoader
import coil.request.ImageRequest
import com.google.android.material.snackbar.Snackbar
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.content.ContentType
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.R
import com.seldedex.ma2.content.config.NautilusContentConfig
import com.seldedex.ma2.content.databinding.FragmentContentDetailBinding
import com.seldedex.ma2.content.util.ContentUtil
import com.seldedex.ma2.content.viewmodel.CategoryListViewModel
import com.seldedex.ma2.content.viewmodel.CommonContentDetailViewModel
import com.seldedex.ma2.content.viewmodel.ContentEvent
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.view.browser.NautilusLinkMovementMethod
import com.seldedex.ma2.view.browser.URLBrowseType
import com.seldedex.ma2.view.ktx.applyHorizontalBaseDimensionRatio
import com.seldedex.ma2.view.ktx.isHtmlString
import androidx.core.text.HtmlCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The fetch-error dialogs get this fragment as their dismiss listener, so closing them runs
 * onDismissDialog and leaves the screen.
 */
class ContentDetailFragment : Fragment(), NautilusContentDetailErrorDialogFragment.OnDismissListener {


    companion object {
        @JvmStatic
        fun newInstance() = ContentDetailFragment().apply {
            arguments = Bundle()
        }

        /**
         * These keys are written by the requestResult observer and read back by
         * ContentDetailResultContract.parseResult, so both sides must keep the same strings.
         */
        private const val RESULT_CONTENT_ID = "contentId"
        private const val RESULT_CATEGORY_ID_LIST = "categoryIdList"
    }

    private var _binding: FragmentContentDetailBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window fails on
     * the !! with a NullPointerException.
     */
    val binding: FragmentContentDetailBinding get() = _binding!!
    /**
     * Scoped to the host activity, so the fetched content and request results outlive this
     * fragment's view.
     */
    private val viewModel: CommonContentDetailViewModel by activityViewModels()
    private val categoryViewModel: CategoryListViewModel by viewModels()

    /**
     * The scope has its own Job on the main dispatcher and is not tied to a lifecycle; only the
     * individual load job is cancelled, in bindView and onDestroyView.
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Holds the most recent image load so that a rebind or view teardown can cancel it before it
     * writes to the binding.
     */
    private var loadImageJob: Job? = null

    private lateinit var config: NautilusContentConfig

    /**
     * Each analytics helper reassigns these fields, and the removeObserver calls inside the
     * observers read the fields at the moment they run.
     */
    private lateinit var contentsForViewObserver: Observer<ContentForView>
    private lateinit var categoryForViewObserver: Observer<List<CategoryForView>>

    /**
     * Captured once in onCreate, so every DETAIL log from bindView reports when the screen was
     * created, not when each rebind happened.
     */
    private lateinit var onCreateDatetime: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        config = NautilusContent.config
        onCreateDatetime = DatetimeProvider.now()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentContentDetailBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 所属するActivityのIntentから表示するコンテンツIDを取り出す
        val intentContentId = requireActivity().intent.getIntExtra("contentId", -1)
        // A missing extra falls back to -1, so an absent or negative id throws here and the screen
        // never fetches anything.
        if (intentContentId < 0) {
            throw IllegalArgumentException("コンテンツ情報が存在しない")
        } else {
            // The fetch starts before the observers below are added; LiveData hands the latest
            // value to each observer once the view lifecycle is started, so an early result is
            // still seen.
            viewModel.fetchContent(intentContentId)
        }

        // Decides the screen's outcome: a successful GET_COMMON_CONTENT_LIST with a content that
        // has an id sets RESULT_OK, a success with no content shows the no-content dialog, and any
        // failure except favorite set or delete shows the load-error dialog.
        viewModel.requestResult.observe(viewLifecycleOwner) { result ->
            val content = viewModel.content.value
            if (result != null &&
                result.requestType == ContentRequestType.GET_COMMON_CONTENT_LIST.typeValue &&
                result.status == ResultStatus.SUCCEEDED &&
                content != null &&
                content.contentId != null) {
                    val activity = requireActivity()
                    val intent = Intent().apply {
                        putExtra(RESULT_CONTENT_ID, content.contentId!!)
                        // When categoryIds is null the extra is stored as null, and parseResult
                        // then yields a ContentEvent with a null category list.
                        putExtra(RESULT_CATEGORY_ID_LIST, content.categoryIds?.toIntArray())
                    }.also {
                        // setResult only records the result; the caller receives it when this
                        // activity finishes.
                        activity.setResult(Activity.RESULT_OK, it)
                    }

            } else if (result?.status == ResultStatus.SUCCEEDED && content == null) {
                // コンテンツ無し
                NautilusContentDetailErrorDialogFragment.newInstance(
                    config.detailErrorDialogTitle,
                    config.detailErrorDialogNoContentMessage,
                    config.detailErrorDialogCloseButtonText
                ).apply {
                    // Dismissing this dialog calls onDismissDialog, which finishes the activity or
                    // pops the back stack.
                    this.onDismissListener = this@ContentDetailFragment
                }.show(parentFragmentManager, "FETCH_CONTENT_ERROR")
            } else if (result?.status == ResultStatus.FAILED &&
                ContentRequestType.fromTypeValue(result.requestType) !in
                listOf(ContentRequestType.SET_FAVORITE_CONTENT, ContentRequestType.DELETE_FAVORITE_CONTENT)) {
                NautilusContentDetailErrorDialogFragment.newInstance(
                    config.detailErrorDialogTitle,
                    config.detailErrorDialogLoadErrorMessage,
                    config.detailErrorDialogCloseButtonText
                ).apply {
                    this.onDismissListener = this@ContentDetailFragment
                }.show(parentFragmentManager, "FETCH_CONTENT_ERROR")
            }
        }

        // 処理中画面の表示
        binding.loadingView.visibility = View.VISIBLE

        // ホームに戻るボタンの表示
        binding.toolbar.apply {
            title = config.detailScreenTitle
            // ホームに戻るボタンのクリック処理
            setNavigationOnClickListener {
                // 実行しているActivityが`AppCompatActivity`であることの保証はないためAppCompatActivityの時のみ対応
                requireActivity().let {
                    if (it is AppCompatActivity) {
                        it.onSupportNavigateUp()
                    }
                }
            }
        }
        (requireActivity() as? AppCompatActivity)?.let { activity ->
            activity.setSupportActionBar(binding.toolbar)
            // As task root there is no activity below to go up to, so Up is shown only while the
            // activity's own fragment back stack has entries; otherwise it is always shown.
            if (activity.isTaskRoot) {
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(
                    activity.supportFragmentManager.backStackEntryCount > 0
                )
            } else {
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }

        // Drives the loading state: SUCCEEDED or WARN swaps the loading view for the content
        // container, while FAILED only hides the loading view. Favorite failures show a dialog
        // without a dismiss listener, so the screen stays open. Other failures show result.message
        // in a Snackbar when present, next to the first observer's error dialog.
        viewModel.requestResult.observe(viewLifecycleOwner) { result ->
            when (result?.status) {
                ResultStatus.SUCCEEDED, ResultStatus.WARN -> {
                    binding.loadingView.visibility = View.GONE
                    binding.constraint.visibility = View.VISIBLE
                }
                ResultStatus.FAILED -> {
                    binding.loadingView.visibility = View.GONE
                    when (ContentRequestType.fromTypeValue(result.requestType)) {
                        ContentRequestType.SET_FAVORITE_CONTENT -> {
                            FavoriteContentFailedDialogFragment.newInstance(
                                config.addFavoriteFailErrorDialogTitle,
                                config.addFavoriteFailErrorDialogMessage,
                                config.detailErrorDialogCloseButtonText
                            ).show(parentFragmentManager, "SET_FAVORITE_CONTENT")
                        }
                        ContentRequestType.DELETE_FAVORITE_CONTENT -> {
                            FavoriteContentFailedDialogFragment.newInstance(
                                config.removeFavoriteFailErrorDialogTitle,
                                config.removeFavoriteFailErrorDialogMessage,
                                config.detailErrorDialogCloseButtonText
                            ).show(parentFragmentManager, "DELETE_FAVORITE_CONTENT")
                        }
                        else -> {
                            result.message?.let {
                                Snackbar.make(
                                    binding.root,
                                    it,
                                    Snackbar.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Every new content value runs bindView again, which rebuilds the views and logs another
        // DETAIL view.
        viewModel.content.observe(viewLifecycleOwner) { content ->
            bindView(content)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground; the event is sent only after both
        // content and categories have arrived.
        sendShowContentsDetailEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The job is cancelled before the binding is released, so a load that is still suspended
        // does not resume and touch a null binding.
        loadImageJob?.cancel()
        loadImageJob = null
        _binding = null
    }

    private fun bindView(content: ContentForView) {
        // A new loader is built on every bind, using the app's shared OkHttp client.
        val imageLoader = ImageLoader.Builder(requireContext())
            .okHttpClient(NetworkUtil.okHttpClient())
            .build()
        // 画面表示用に必要な情報を画面に設定する
        with(binding) {
            textViewPublishStartDatetime.text = content.publishStartDatetimeText?.let {
                // A null publish datetime sets the text to null, which clears any text left from
                // an earlier bind.
                DatetimeProvider.changeFormat(it, null, config.detailPublishDatetimeFormat)
            }

            content.contentTitle.let {
                if (it == null) {
                    textViewTitle.visibility = View.GONE
                } else {
                    textViewTitle.text = it
                    textViewTitle.visibility = View.VISIBLE
                }
            }

            // Category names are looked up from the content's ids and joined with single spaces,
            // e.g. names A and B show as "A B".
            categoryViewModel.categoryList.observe(
                viewLifecycleOwner
            ) { categoryList ->
                textViewCategory.text =
                    ContentUtil.convertCategoryNameList(content, categoryList)
                        .joinToString(" ") { it }
            }
            categoryViewModel.fetchCategoryList()

            // A null contentText leaves the text view unchanged from the previous bind.
            content.contentText?.let { contentText ->
                if (contentText.isHtmlString()) {
                    textViewContentText.linksClickable = true
                    textViewContentText.text = HtmlCompat.fromHtml(
                        contentText,
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                    textViewContentText.movementMethod =
                        NautilusLinkMovementMethod(URLBrowseType.CHROME_CUSTOM_TABS).apply {
                            setOnTextLinkClickListener(
                                onContentTextLinkClickListener
                            )
                        }
                } else {
                    textViewContentText.linksClickable = false
                    textViewContentText.text = contentText
                    textViewContentText.movementMethod = null
                }

            }
            // Hidden until the image coroutine confirms that a drawable loaded.
            imageViewContent.visibility = View.GONE

            checkboxFavorite.buttonDrawable = ImagingUtil.createCheckboxStateListDrawable(
                binding.root.context,
                R.drawable::class.java,
                "ma_contents_detail_remove_favorite_button",
                R.drawable.ma_contents_detail_remove_favorite_button,
                "ma_contents_detail_add_favorite_button",
                R.drawable.ma_contents_detail_add_favorite_button
            )

            // 一旦onCheckedChangeListenerをnullにしてから状態を更新する
            checkboxFavorite.setOnCheckedChangeListener(null)
            // The listener was removed first, so this programmatic update does not send an add or
            // delete request; a null flag counts as not favorite.
            checkboxFavorite.isChecked = content.flagFavorite.let { flagFavorite ->
                if (flagFavorite != null) {
                    flagFavorite
                } else {
                    false
                }
            }
            // On a user toggle, the handler sends analytics, stores the new flag on the shown
            // content so a later rebind keeps it, and then asks the view model to add or remove
            // the favorite.
            checkboxFavorite.setOnCheckedChangeListener { buttonView, isChecked ->
                sendTapContentsFavoriteActionEvent(isChecked, content)
                // 表示中コンテンツのお気に入り状態を更新する
                content.flagFavorite = isChecked
                // Setting the value the box already holds does not notify the listener again, so
                // this line causes no recursion.
                checkboxFavorite.isChecked = isChecked

                if (checkboxFavorite.isChecked) {
                    viewModel.sendAddFavoriteContentRequest()
                } else {
                    viewModel.sendDeleteFavoriteContentRequest()
                }
            }

            // sortNoが最小の画像を読み込んで表示する。表示できない場合は画像領域を非表示にする
            loadImageJob?.cancel()
            var job: Job? = null
            // Images with no sortNo rank as Int.MAX_VALUE, so any numbered image wins; e.g.
            // sortNos 3, null and 1 select the image with 1. A null or empty list launches no job.
            content.contentImageList?.minByOrNull { it.sortNo ?: Int.MAX_VALUE }?.let { contentImage ->
                val imageRequest = ImageRequest.Builder(binding.root.context)
                    .data(contentImage.imagePath)
                    .build()
                // Runs on the main dispatcher, so the view updates after execute need no thread
                // switch.
                job = loadImageScope.launch {
                    val result = imageLoader.execute(imageRequest)
                    // A failed or empty load gives no drawable, so the image stays hidden and the
                    // ratio falls back to 1.
                    result.drawable?.let { drawable ->
                        binding.imageViewContent.apply {
                            setImageDrawable(drawable)
                            visibility = View.VISIBLE
                        }.also {
                            binding.constraint.applyHorizontalBaseDimensionRatio(
                                binding.imageViewContent,
                                ratio = contentImage.aspectRatio ?: 1f
                            )
                        }
                    } ?: run {
                        binding.imageViewContent.visibility = View.GONE
                        binding.constraint.applyHorizontalBaseDimensionRatio(
                            binding.imageViewContent,
                            1f
                        )
                    }
                }
            }
            // No image was chosen, so the image area is hidden and the ratio reset right away,
            // without waiting on a coroutine.
            if (job == null) {
                binding.imageViewContent.visibility = View.GONE
                binding.constraint.applyHorizontalBaseDimensionRatio(binding.imageViewContent, 1f)
            }
            loadImageJob = job
            content.contentId?.let {
                // Logged on every bind, always with the creation time captured in onCreate.
                viewModel.logContentView(it, contentBrowseType = ContentBrowseType.DETAIL, viewDatetime = onCreateDatetime)
            }
        }
    }

    /**
     * On each link tap, this waits for content and then for categories, sends TapContentsWeb with
     * the tapped link, logs a TAP_URL view, and removes both observers so the tap is reported
     * once.
     */
    private val onContentTextLinkClickListener: NautilusLinkMovementMethod.OnTextLinkClickListener = object : NautilusLinkMovementMethod.OnTextLinkClickListener {
        override fun onLinkClicked(transition: String) {
            lateinit var content: ContentForView
            contentsForViewObserver = Observer { it ->
                content = it
                // The category observer is registered only after content arrives, which guarantees
                // the lateinit content is set before it is read.
                categoryViewModel.categoryList.observe(viewLifecycleOwner, categoryForViewObserver)
            }
            categoryForViewObserver = Observer {
                NautilusAnalytics.sendEvent(
                    NautilusBasicAnalyticsEvent.TapContentsWeb(
                        contentId = content.contentId,
                        contentTitle = content.contentTitle,
                        categoryList = ContentUtil.convertCategoryNameList(content, it),
                        contentType = content.convertContentType(),
                        transition = transition
                    )
                )
                content.contentId?.let {
                    // Unlike bindView, no viewDatetime is passed here.
                    viewModel.logContentView(it, ContentBrowseType.TAP_URL)
                }
                // Both observers remove themselves from inside the callback, ending the chain
                // after one report.
                viewModel.content.removeObserver(contentsForViewObserver)
                categoryViewModel.categoryList.removeObserver(categoryForViewObserver)
            }
            viewModel.content.observe(viewLifecycleOwner, contentsForViewObserver)
        }
    }

    /**
     * Uses the same content-then-categories chain as the link handler, here to send
     * ShowContentsDetail once per call.
     */
    private fun sendShowContentsDetailEvent() {
        lateinit var content: ContentForView
        contentsForViewObserver = Observer<ContentForView> { it ->
            content = it
            categoryViewModel.categoryList.observe(viewLifecycleOwner, categoryForViewObserver)
        }
        categoryForViewObserver = Observer<List<CategoryForView>> { list ->
            NautilusAnalytics.sendEvent(
                NautilusBasicAnalyticsEvent.ShowContentsDetail(
                    contentId = content.contentId,
                    contentTitle = content.contentTitle,
                    categoryList = ContentUtil.convertCategoryNameList(content, list),
                    contentType = content.convertContentType()
                )
            )
            viewModel.content.removeObserver(contentsForViewObserver)
            categoryViewModel.categoryList.removeObserver(categoryForViewObserver)
        }
        viewModel.content.observe(viewLifecycleOwner, contentsForViewObserver)
    }

    /**
     * The content is passed in, so only the category list is awaited before the add or delete
     * event is sent.
     */
    private fun sendTapContentsFavoriteActionEvent(isChecked: Boolean, content: ContentForView) {
        categoryForViewObserver = Observer { categoryList ->
            when (isChecked) {
                true -> NautilusAnalytics.sendEvent(
                    NautilusBasicAnalyticsEvent.TapContentsFavoriteAdd(
                        contentId = content.contentId,
                        contentTitle = content.contentTitle,
                        categoryList = ContentUtil.convertCategoryNameList(content, categoryList),
                        contentType = content.convertContentType()
                    )
                )
                false -> NautilusAnalytics.sendEvent(
                    NautilusBasicAnalyticsEvent.TapContentsFavoriteDelete(
                        contentId = content.contentId,
                        contentTitle = content.contentTitle,
                        categoryList = ContentUtil.convertCategoryNameList(content, categoryList),
                        contentType = content.convertContentType()
                    )
                )
            }
            // Removed after the first delivery, so each toggle sends exactly one event.
            categoryViewModel.categoryList.removeObserver(categoryForViewObserver)
        }
        categoryViewModel.categoryList.observe(viewLifecycleOwner, categoryForViewObserver)

    }

    /**
     * Maps the content type to its analytics value: COMMON becomes ALL, FAVORITE_SHOP becomes
     * SHOP, and PRIVATE stays PRIVATE. A null type gives null.
     */
    private fun ContentForView.convertContentType(): NautilusBasicAnalyticsEvent.ContentType? {
        return when (this.contentType) {
            null -> null
            ContentType.COMMON -> NautilusBasicAnalyticsEvent.ContentType.ALL
            ContentType.PRIVATE -> NautilusBasicAnalyticsEvent.ContentType.PRIVATE
            ContentType.FAVORITE_SHOP -> NautilusBasicAnalyticsEvent.ContentType.SHOP
        }
    }

    /**
     * Inside ContentDetailActivity the whole activity finishes, which also delivers any result
     * already set; in any other host the parent fragment back stack is popped instead.
     */
    override fun onDismissDialog() {
        requireActivity().let { activity ->
            (activity as? ContentDetailActivity)?.finish() ?: run {
                // ContentDetailActivity以外に配置されている場合は前の画面に戻る
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Converts this screen's activity result into a ContentEvent for the caller.
     */
    class ContentDetailResultContract : ActivityResultContract<Intent, ContentEvent?>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            // The caller's Intent is passed through unchanged, so the caller chooses which
            // activity it launches.
            return input
        }

        /**
         * RESULT_OK with an intent yields a ContentEvent, where a missing id becomes -1 and a
         * missing category array becomes null. Any other result code, or a null intent, yields
         * null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): ContentEvent? {
            return when (resultCode) {
                Activity.RESULT_OK -> {
                    intent?.let {
                        val contentId = it.getIntExtra(RESULT_CONTENT_ID, -1)
                        val intArray = it.getIntArrayExtra(RESULT_CATEGORY_ID_LIST)
                        ContentEvent(
                            contentId,
                            intArray?.toList()
                        )
                    }
                }

                else -> null
            }
        }
    }
}
