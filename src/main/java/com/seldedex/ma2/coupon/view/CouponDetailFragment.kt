/*
 * Shows one coupon's details. onViewCreated reads the coupon id and type from the hosting
 * activity's intent and asks the activity-scoped CouponDetailViewModel to fetch that coupon. The
 * fragment then reacts to the view model's LiveData. Each non-null coupon goes through bindView,
 * which fills texts, the favorite checkbox and images, and switches the use button and barcode
 * area by coupon state. Request results switch between loading, content and error dialogs, and can
 * set an activity result that CouponDetailResultContract reads back. Analytics events wait for
 * both the coupon and the category list through paired one-shot observers that remove themselves
 * after sending once.
 */
package com.seldedex.ma2.coupon.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.config.WebPresentationType
import com.seldedex.ma2.content.view.CategoryForView
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.CouponUseType
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.coupon.config.NautilusCouponConfig
import com.seldedex.ma2.coupon.config.UseLimitType
import com.seldedex.ma2.coupon.databinding.FragmentCouponDetailBinding
import com.seldedex.ma2.coupon.util.CouponUtil
import com.seldedex.ma2.coupon.viewmodel.CategoryListViewModel
import com.seldedex.ma2.coupon.viewmodel.CouponDetailViewModel
import com.seldedex.ma2.coupon.viewmodel.CouponEvent
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.view.browser.NautilusLinkMovementMethod
import com.seldedex.ma2.view.browser.URLBrowseType
import com.seldedex.ma2.view.ktx.applyHorizontalBaseDimensionRatio
import com.seldedex.ma2.view.ktx.isHtmlString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * クーポンの詳細 Fragment.
 */
class CouponDetailFragment : Fragment(),
    NautilusCouponDetailErrorDialogFragment.OnDismissListener {

    /**
     * ビュー階層へのバインディング.
     *
     * [onCreateView]から[onDestroyView]までの間のみ有効.
     */
    internal val binding: FragmentCouponDetailBinding get() = checkNotNull(_binding)

    /**
     * Set in onCreate from NautilusCoupon.config, before any view callback reads it.
     */
    private lateinit var config: NautilusCouponConfig
    /**
     * Built once in onCreate and attached to the HTML coupon text in bindView, so link taps share
     * this handler across rebinds.
     */
    private lateinit var onCouponTextLinkClickListener: NautilusLinkMovementMethod.OnTextLinkClickListener

    /**
     * Scoped to the activity, so the fetched coupon and request results are shared at activity
     * level and outlive a re-created view.
     */
    internal val viewModel: CouponDetailViewModel by activityViewModels()
    /**
     * Scoped to this fragment; it only supplies the category list used to name categories in
     * analytics events.
     */
    internal val categoryViewModel: CategoryListViewModel by viewModels()

    // クーポン状態に応じてボタンのタップ可否を制御するためのフラグ
    private var isButtonEnabled: Boolean = false

    // 詳細閲覧ログ送信済みフラグ: bindView runs again on every coupon update of this screen
    private var isDetailViewLogged = false

    /**
     * Runs on the main dispatcher so loaded images can be set on views directly. The single parent
     * Job lets onDestroyView cancel pending loads with cancelChildren while the scope stays usable
     * for the next view.
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

    // 画面表示日時
    private lateinit var onCreateDatetime: String

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws
     * IllegalStateException through checkNotNull outside that window.
     */
    private var _binding: FragmentCouponDetailBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = NautilusCoupon.config
        // Captured once per fragment instance. bindView later sends it as viewDatetime with the
        // detail log, so the log records when the screen was created, not when the coupon arrived.
        onCreateDatetime = DatetimeProvider.now()

        // The listener receives the tapped link's transition string. The coupon and categories may
        // not be loaded yet, so it chains two observers: wait for a non-null coupon, then for the
        // category list, then send TapCouponWeb and a TAP_URL view log, and detach both.
        onCouponTextLinkClickListener = object : NautilusLinkMovementMethod.OnTextLinkClickListener {
            override fun onLinkClicked(transition: String) {
                // The lateinit locals let the two observers refer to each other before assignment;
                // coupon is read only in the category observer, which is registered after coupon
                // is set.
                lateinit var coupon: CouponForView
                lateinit var couponSingleObserver: Observer<CouponForView?>
                lateinit var categorySingleObserver: Observer<List<CategoryForView>>
                // A null emission returns without registering the category observer, so the chain
                // stays pending until a real coupon is emitted.
                couponSingleObserver = Observer { newCoupon ->
                    coupon = newCoupon ?: return@Observer
                    // If the category list already holds a value, LiveData delivers it on observe,
                    // so the event can go out right away.
                    categoryViewModel.categoryList.observe(viewLifecycleOwner, categorySingleObserver)
                }

                categorySingleObserver = Observer { categoryList ->
                    val couponId = coupon.couponId
                    val couponImageText = coupon.couponImageText
                    val categoryNameList = CouponUtil.convertCategoryNameList(coupon, categoryList)
                    val couponType = convertCouponType(coupon)
                    NautilusAnalytics.sendEvent(
                        NautilusBasicAnalyticsEvent
                            .TapCouponWeb(
                                couponId,
                                couponImageText,
                                categoryNameList,
                                couponType,
                                transition
                            )
                    )
                    // ログ送信
                    coupon.couponId?.toInt()?.let {
                        // Sent only when couponId is non-null, using the value converted by
                        // toInt().
                        viewModel.logCouponView(
                            couponId = it,
                            couponBrowseType = CouponBrowseType.TAP_URL
                        )
                    }

                    // Detaching both makes each link tap produce one event; otherwise every later
                    // coupon or category emission would send again.
                    viewModel.coupon.removeObserver(couponSingleObserver)
                    categoryViewModel.categoryList.removeObserver(categorySingleObserver)
                }

                viewModel.coupon.observe(viewLifecycleOwner, couponSingleObserver)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentCouponDetailBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The -1 default makes a missing extra fail the check below, as any negative id does.
        // Throwing here stops the screen instead of fetching with unusable input.
        val couponId = requireActivity().intent.getIntExtra("couponId", -1)
        // as? turns both a missing extra and a value of another type into null.
        val couponType = requireActivity().intent.getSerializableExtra("couponType") as? CouponType
        if (couponId < 0 || couponType == null) throw IllegalArgumentException("クーポン情報が存在しない")

        // The fetch starts before the observers are registered. LiveData keeps the latest value,
        // so results that arrive earlier are still delivered when observed.
        viewModel.fetchCoupon(couponId, couponType)

        viewModel.requestResult.observe(viewLifecycleOwner) { newResult ->
            Plank.d("requestType:${newResult?.requestType}")
            // The coupon is read from the coupon LiveData, not from the result, so the branches
            // below depend on the coupon having been updated before the result arrives.
            val coupon = viewModel.coupon.value

            // Only successful results with a coupon id branch by request type. Other request types
            // only change visibility below.
            if (newResult?.status == ResultStatus.SUCCEEDED && coupon?.couponId != null) {
                when (newResult.requestType) {
                    // setResult does not finish the activity. The coupon id and category ids reach
                    // the caller, through CouponDetailResultContract.parseResult, when the
                    // activity finishes.
                    CouponRequestType.GET_COMMON_COUPON_LIST.typeValue -> {
                        val activity = requireActivity()
                        val intent = Intent().apply {
                            putExtra(RESULT_COUPON_ID, coupon.couponId)
                            // A null categoryIds puts a null extra, which parseResult reads back
                            // as a null category list.
                            putExtra(RESULT_CATEGORY_ID_LIST, coupon.categoryIds?.toIntArray())
                        }
                        activity.setResult(Activity.RESULT_OK, intent)
                    }
                    // After a successful use request, TapCouponUse is sent once the category list
                    // is available; the observer then removes itself.
                    CouponRequestType.USE_COUPON.typeValue -> {
                        lateinit var categorySingleObserver: Observer<List<CategoryForView>>
                        categorySingleObserver = Observer { categoryList ->
                            val couponId = coupon.couponId
                            val couponImageText = coupon.couponImageText
                            val categoryNameList = CouponUtil.convertCategoryNameList(coupon, categoryList)
                            val couponType = convertCouponType(coupon)
                            NautilusAnalytics.sendEvent(
                                NautilusBasicAnalyticsEvent
                                    .TapCouponUse(
                                        couponId,
                                        couponImageText,
                                        categoryNameList,
                                        couponType
                                    )
                            )
                            categoryViewModel.categoryList.removeObserver(categorySingleObserver)
                        }
                        categoryViewModel.categoryList.observe(viewLifecycleOwner, categorySingleObserver)
                    }
                }
            } else if (newResult?.status == ResultStatus.SUCCEEDED && coupon == null) {
                // データが取得できなかった(でも正常に終了している場合)
                NautilusCouponDetailErrorDialogFragment.newInstance(
                    config.detailErrorDialogTitle,
                    config.detailErrorDialogNoContentMessage,
                    config.detailErrorDialogCloseButtonText
                ).apply {
                    // Dismissing the dialog calls onDismissDialog, which leaves the screen.
                    onDismissListener = this@CouponDetailFragment
                }.show(parentFragmentManager, "FETCH_COUPON_ERROR")
            }

            Plank.d(newResult?.message.orEmpty())
            // SUCCEEDED and WARN both reveal the content. FAILED hides it and shows the load-error
            // dialog. A null result or any other status leaves visibility as it is, so the loading
            // view stays up.
            when (newResult?.status) {
                ResultStatus.SUCCEEDED,
                ResultStatus.WARN -> {
                    binding.loadingView.visibility = View.GONE
                    binding.containerUse.visibility = View.VISIBLE
                    binding.scroll.visibility = View.VISIBLE
                }
                ResultStatus.FAILED -> {
                    // エラー表示
                    binding.loadingView.visibility = View.GONE
                    binding.containerUse.visibility = View.GONE
                    binding.scroll.visibility = View.GONE
                    NautilusCouponDetailErrorDialogFragment.newInstance(
                        config.detailErrorDialogTitle,
                        config.detailErrorDialogLoadErrorMessage,
                        config.detailErrorDialogCloseButtonText
                    ).apply {
                        onDismissListener = this@CouponDetailFragment
                    }.show(parentFragmentManager, "FETCH_COUPON_ERROR")
                }
                else -> { }
            }
        }

        // Every non-null emission rebinds the whole view, which is why bindView guards its detail
        // log with isDetailViewLogged.
        viewModel.coupon.observe(viewLifecycleOwner) {
            bindView(it ?: return@observe)
        }

        // The loading view stays visible until the first SUCCEEDED, WARN or FAILED result hides
        // it.
        binding.loadingView.visibility = View.VISIBLE

        binding.toolbar.apply {
            title = config.detailScreenTitle
            // Clearing first leaves the close button as the only toolbar menu item.
            menu?.let {
                it.clear()
                it.add(Menu.NONE, MENU_DETAIL_CLOSE, Menu.NONE, config.detailCloseButtonText)
                    .apply {
                        setIcon(R.drawable.ma_coupon_detail_close_button)
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        setOnMenuItemClickListener {
                            // Closing finishes the whole activity rather than popping this
                            // fragment.
                            requireActivity().finish()
                            true
                        }
                    }
            }
        }

        // 表示切替
        binding.containerUse.visibility = View.GONE
        // Kept hidden together with containerUse until a request result reveals them.
        binding.scroll.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so returning to this screen logs ShowCouponDetail again.
        sendShowContentsDetailEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An image that arrives after this would find no binding to set it on.
        loadImageScope.coroutineContext.cancelChildren()
        _binding = null
    }

    /**
     * Fills every view from one coupon and runs again for each non-null coupon emission. Texts and
     * listeners are therefore reapplied, and the state and loading observers are registered again
     * on each run. Images load asynchronously on loadImageScope.
     */
    @Suppress("LongMethod")
    @SuppressLint("SetTextI18n")
    private fun bindView(coupon: CouponForView) {
        // A new loader is built on each bind, using the OkHttp client from NetworkUtil for image
        // requests.
        val imageLoader = ImageLoader.Builder(requireContext())
            .okHttpClient(NetworkUtil.okHttpClient())
            .build()

        // A null useEndDatetimeText leaves the end-datetime text null.
        val endDatetimeText = coupon.useEndDatetimeText?.run {
            DatetimeProvider.changeFormat(
                this, null, config.detailAvailablePeriodTextFormat
            )
        }
        // With FIXED_PERIOD, the displayed limit is the coupon's valid end datetime. Otherwise it
        // is the use datetime shifted by coupon.useLimit hours, falling back to
        // config.defaultUseLimit. For example, a useLimit of 3 gives the use datetime three hours
        // later. A null source datetime leaves the limit text null.
        val useLimit = if (config.defaultUseLimitType == UseLimitType.FIXED_PERIOD) {
            // NOTE: 固定期間のときだけ、クーポンの利用期限日時を使う
            coupon.validEndDatetime?.run {
                DatetimeProvider.changeFormat(this, null, config.detailCouponUseLimitTextFormat)
            }
        } else {
            // NOTE: 利用開始時点からの期間指定のときだけ、クーポンの利用開始日時を使う
            coupon.useDatetime?.run {
                DatetimeProvider.modifyDatetime(
                    this,
                    minute = (coupon.useLimit ?: config.defaultUseLimit) * 60
                )?.run {
                    DatetimeProvider.changeFormat(
                        this,
                        null,
                        config.detailCouponUseLimitTextFormat
                    )
                }
            }
        }
        // The state observer below captures this value from the bind's coupon, not from the newer
        // coupon it receives.
        val barcodeImage = coupon.barcodeImagePath

        binding.apply {
            buttonUse.text = config.detailUseButtonText
            textViewEndDatetime.text = endDatetimeText
            // The title view is hidden when couponImageText is null, so it takes no layout space.
            textViewTitle.also {
                val title = coupon.couponImageText
                if (title == null) {
                    it.visibility = View.GONE
                } else {
                    it.text = title
                    it.visibility = View.VISIBLE
                }
            }
            textViewCouponText.apply {
                // A null couponText leaves the text view as it was from any earlier bind.
                coupon.couponText?.run {
                    // HTML text is parsed in compact mode with clickable links.
                    // config.defaultWebBrowserType chooses the link handling: INTERNAL opens a
                    // WebView and EXTERNAL opens Custom Tabs. Both report taps to
                    // onCouponTextLinkClickListener.
                    if (isHtmlString()) {
                        linksClickable = true
                        text = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)
                        movementMethod = when (config.defaultWebBrowserType) {
                            WebPresentationType.INTERNAL -> {
                                NautilusLinkMovementMethod(URLBrowseType.WEB_VIEW).apply {
                                    onTextLinkClickListener = onCouponTextLinkClickListener
                                }
                            }
                            WebPresentationType.EXTERNAL -> {
                                NautilusLinkMovementMethod(URLBrowseType.CHROME_CUSTOM_TABS).apply {
                                    onTextLinkClickListener = onCouponTextLinkClickListener
                                }
                            }
                        }
                    } else {
                        // HTMLの形式ではない場合はそのまま、テキストを反映する
                        linksClickable = false
                        text = this
                        // Clearing the movement method removes the link handling an earlier HTML
                        // bind may have set.
                        movementMethod = null
                    }
                }
            }
            textViewNoticeText.text = coupon.noticeText
            checkboxFavorite.apply {
                // The state-list drawable is built from the two named drawables, each passed with
                // its resource id.
                buttonDrawable = ImagingUtil.createCheckboxStateListDrawable(
                    root.context,
                    R.drawable::class.java,
                    "ma_coupon_detail_remove_favorite_button",
                    R.drawable.ma_coupon_detail_remove_favorite_button,
                    "ma_coupon_detail_add_favorite_button",
                    R.drawable.ma_coupon_detail_add_favorite_button
                )
                // The listener is removed before isChecked is set, so restoring the stored flag
                // fires no analytics event and no favorite request.
                setOnCheckedChangeListener(null)
                // A null flagFavorite shows the box unchecked.
                isChecked = coupon.flagFavorite ?: false
                // On a user toggle, this logs the action, updates the coupon's flag in place and
                // sends an add or delete favorite request to the view model.
                setOnCheckedChangeListener { _, isChecked ->
                    sendTapCouponFavoriteActionEvent(isChecked, coupon)
                    coupon.flagFavorite = isChecked
                    // お気に入り切替
                    checkboxFavorite.isChecked = isChecked
                    if (checkboxFavorite.isChecked) {
                        viewModel.sendAddFavoriteCouponRequest()
                    } else {
                        viewModel.sendDeleteFavoriteCouponRequest()
                    }
                }
            }
            // The barcode number and the use-limit text are set only when a barcode image path
            // exists; otherwise these views keep their earlier contents.
            barcodeImage?.run {
                binding.textViewEndDatetimeBarcode.text = useLimit
                binding.textViewBarcode.text = coupon.barcode

                val loadBarcodeImageRequest = ImageRequest.Builder(root.context)
                    .data(this)
                    .build()
                // The coroutine is cancelled in onDestroyView, so it cannot touch the binding
                // after it is nulled.
                loadImageScope.launch {
                    val barcodeDrawable = imageLoader.execute(loadBarcodeImageRequest).drawable
                    binding.imageViewBarcode.setImageDrawable(barcodeDrawable)
                }
            }

            // The main image is the entry with the lowest sortNo. A null sortNo sorts last through
            // Int.MAX_VALUE, so sortNo values 3, null and 1 pick the entry with 1. An empty list
            // gives null.
            val couponImageUrl = coupon.couponImageList?.sortedBy {
                it.sortNo ?: Int.MAX_VALUE
            }?.getOrNull(0)
            couponImageUrl?.let {
                val loadCouponImageRequest = ImageRequest.Builder(root.context)
                    .data(it.imagePath)
                    .build()
                loadImageScope.launch {
                    val couponDrawable = imageLoader.execute(loadCouponImageRequest).drawable
                    binding.imageViewCoupon.setImageDrawable(couponDrawable)
                }
            } ?: run {
                // With no image, the coupon image is hidden and the horizontal dimension ratio is
                // set to 1f on the constraint layout.
                binding.imageViewCoupon.visibility = View.GONE
                constraint.applyHorizontalBaseDimensionRatio(binding.imageViewCoupon, 1f)
            }

            // Toggles overlays, the use button and the barcode area from the emitted coupon's
            // type, useType and state, combined with the barcodeImage captured at bind time.
            viewModel.coupon.observe(viewLifecycleOwner) { newCoupon ->
                newCoupon ?: return@observe
                Plank.d("coupon update! couponState:${newCoupon.couponState}")
                // クーポン背景の表示切替
                binding.viewCouponOverlayPrize.visibility = if (newCoupon.couponType == CouponType.PRIZE) View.VISIBLE else View.GONE
                // Exchange coupons are those whose useType equals
                // CouponUseType.EXCHANGE.typeValue.
                val isExchange = newCoupon.useType == CouponUseType.EXCHANGE.typeValue
                // AVAILABLE shows the use button for exchange coupons and the barcode for
                // non-exchange coupons with an image. USED and USED_LIMITED show the barcode
                // whenever an image exists, and show the button only for exchange coupons without
                // one. BEFORE and LIMITED never show the barcode. Other states change nothing.
                when (newCoupon.couponState) {
                    CouponStateForView.AVAILABLE -> {
                        binding.imageViewOverlay.visibility = View.GONE
                        if (barcodeImage != null && isExchange) {
                            binding.buttonUse.visibility = View.VISIBLE
                            binding.containerBarcode.visibility = View.GONE
                        } else if (barcodeImage == null && isExchange) {
                            binding.buttonUse.visibility = View.VISIBLE
                            binding.containerBarcode.visibility = View.GONE
                        } else if (barcodeImage != null && !isExchange) {
                            binding.buttonUse.visibility = View.GONE
                            binding.containerBarcode.visibility = View.VISIBLE
                        } else if (barcodeImage == null && !isExchange) {
                            binding.buttonUse.visibility = View.GONE
                            binding.containerBarcode.visibility = View.GONE
                        }
                        // Only AVAILABLE allows the button. The flag takes effect when the loading
                        // observer below next runs.
                        isButtonEnabled = true
                    }
                    CouponStateForView.USED_LIMITED,
                    CouponStateForView.USED -> {
                        binding.imageViewOverlay.visibility = View.VISIBLE
                        binding.imageViewOverlay.setImageDrawable(
                            ImagingUtil.getDrawableFromConfig(
                                binding.root.context,
                                R.drawable::class.java,
                                "ma_coupon_detail_overlay_used",
                                R.drawable.ma_coupon_detail_overlay_used
                            )
                        )
                        if (barcodeImage != null && isExchange) {
                            binding.buttonUse.visibility = View.GONE
                            binding.containerBarcode.visibility = View.VISIBLE
                        } else if (barcodeImage == null && isExchange) {
                            binding.buttonUse.visibility = View.VISIBLE
                            binding.containerBarcode.visibility = View.GONE
                        } else if (barcodeImage != null && !isExchange) {
                            binding.buttonUse.visibility = View.GONE
                            binding.containerBarcode.visibility = View.VISIBLE
                        } else if (barcodeImage == null && !isExchange) {
                            binding.buttonUse.visibility = View.GONE
                            binding.containerBarcode.visibility = View.GONE
                        }
                        isButtonEnabled = false
                    }
                    CouponStateForView.BEFORE -> {
                        binding.imageViewOverlay.visibility = View.VISIBLE
                        binding.imageViewOverlay.setImageDrawable(
                            ImagingUtil.getDrawableFromConfig(
                                binding.root.context,
                                R.drawable::class.java,
                                "ma_coupon_detail_overlay_before_publish",
                                R.drawable.ma_coupon_detail_overlay_before_publish
                            )
                        )
                        if (barcodeImage != null && isExchange) {
                            binding.buttonUse.visibility = View.VISIBLE
                            binding.containerBarcode.visibility = View.GONE
                        } else if (barcodeImage == null && isExchange) {
                            binding.buttonUse.visibility = View.VISIBLE
                            binding.containerBarcode.visibility = View.GONE
                        } else if (barcodeImage != null && !isExchange) {
                            binding.buttonUse.visibility = View.GONE
                            binding.containerBarcode.visibility = View.GONE
                        } else if (barcodeImage == null && !isExchange) {
                            binding.buttonUse.visibility = View.GONE
                            binding.containerBarcode.visibility = View.GONE
                        }
                        isButtonEnabled = false
                    }
                    CouponStateForView.LIMITED -> {
                        binding.imageViewOverlay.visibility = View.VISIBLE
                        binding.imageViewOverlay.setImageDrawable(
                            ImagingUtil.getDrawableFromConfig(
                                binding.root.context,
                                R.drawable::class.java,
                                "ma_coupon_detail_overlay_expire",
                                R.drawable.ma_coupon_detail_overlay_expire
                            )
                        )
                        if (barcodeImage != null && isExchange) {
                            binding.buttonUse.visibility = View.VISIBLE
                            binding.containerBarcode.visibility = View.GONE
                        } else if (barcodeImage == null && isExchange) {
                            binding.buttonUse.visibility = View.VISIBLE
                            binding.containerBarcode.visibility = View.GONE
                        } else if (barcodeImage != null && !isExchange) {
                            binding.buttonUse.visibility = View.GONE
                            binding.containerBarcode.visibility = View.GONE
                        } else if (barcodeImage == null && !isExchange) {
                            binding.buttonUse.visibility = View.GONE
                            binding.containerBarcode.visibility = View.GONE
                        }
                        isButtonEnabled = false
                    }
                    else -> { }
                }
            }

            // The button is enabled only when the state allows it and no request is loading.
            // isButtonEnabled is read only on loading emissions, so it depends on the state
            // observer having run first.
            viewModel.loading.observe(viewLifecycleOwner) {
                binding.buttonUse.apply {
                    isEnabled = isButtonEnabled && !it
                }
            }

            buttonUse.setOnClickListener {
                // A coupon without id or type opens no dialog.
                if (coupon.couponId == null || coupon.couponType == null) return@setOnClickListener
                // クーポン利用確認ダイアログ
                UseCouponConfirmDialogFragment.newInstance(
                    config.useCouponConfirmDialogTitle,
                    config.useCouponConfirmDialogMessage,
                    config.useCouponConfirmDialogUseButtonText,
                    config.useCouponConfirmDialogCancelButtonText
                ).apply {
                    // The listener receives this fragment and the coupon captured at bind time,
                    // not any later emission.
                    onConfirmListener = CouponUseConfirmListener(this@CouponDetailFragment, coupon)
                }.show(parentFragmentManager, "useCoupon")
            }
        }
        // ログ送信
        coupon.couponId?.takeUnless { isDetailViewLogged }?.toInt()?.let {
            // The flag is set before sending, so later rebinds of this fragment instance skip the
            // DETAIL view log.
            isDetailViewLogged = true
            viewModel.logCouponView(
                couponId = it,
                couponBrowseType = CouponBrowseType.DETAIL,
                viewDatetime = onCreateDatetime
            )
        }
    }

    // クーポン詳細表示のログ送信
    private fun sendShowContentsDetailEvent() {
        // Same two-step chain as the link listener: wait for a non-null coupon, then for
        // categories, send ShowCouponDetail once, and detach both observers.
        lateinit var coupon: CouponForView
        lateinit var couponSingleObserver: Observer<CouponForView?>
        lateinit var categorySingleObserver: Observer<List<CategoryForView>>
        couponSingleObserver = Observer { newCoupon ->
            coupon = newCoupon ?: return@Observer
            categoryViewModel.categoryList.observe(viewLifecycleOwner, categorySingleObserver)
        }

        categorySingleObserver = Observer { categoryList ->
            val couponId = coupon.couponId
            val couponImageText = coupon.couponImageText
            val categoryNameList = CouponUtil.convertCategoryNameList(coupon, categoryList)
            val couponType = convertCouponType(coupon)
            NautilusAnalytics.sendEvent(
                NautilusBasicAnalyticsEvent
                    .ShowCouponDetail(
                        couponId,
                        couponImageText,
                        categoryNameList,
                        couponType
                    )
            )

            viewModel.coupon.removeObserver(couponSingleObserver)
            categoryViewModel.categoryList.removeObserver(categorySingleObserver)
        }

        viewModel.coupon.observe(viewLifecycleOwner, couponSingleObserver)
        // Requests the category list on every call; the category observer is only attached after a
        // coupon arrives.
        categoryViewModel.fetchCategoryList()
    }

    // お気に入り追加/削除のログ送信
    private fun sendTapCouponFavoriteActionEvent(isChecked: Boolean, coupon: CouponForView) {
        // Waits for the category list, then sends TapCouponFavoriteAdd or TapCouponFavoriteDelete
        // according to isChecked, using the coupon passed in, and detaches.
        lateinit var categorySingleObserver: Observer<List<CategoryForView>>
        categorySingleObserver = Observer { categoryList ->
            if (isChecked) {
                val couponId = coupon.couponId
                val couponImageText = coupon.couponImageText
                val categoryNameList = CouponUtil.convertCategoryNameList(coupon, categoryList)
                val couponType = convertCouponType(coupon)
                NautilusAnalytics.sendEvent(
                    NautilusBasicAnalyticsEvent
                        .TapCouponFavoriteAdd(
                            couponId,
                            couponImageText,
                            categoryNameList,
                            couponType
                        )
                )
            } else {
                val couponId = coupon.couponId
                val couponImageText = coupon.couponImageText
                val categoryNameList = CouponUtil.convertCategoryNameList(coupon, categoryList)
                val couponType = convertCouponType(coupon)
                NautilusAnalytics.sendEvent(
                    NautilusBasicAnalyticsEvent
                        .TapCouponFavoriteDelete(
                            couponId,
                            couponImageText,
                            categoryNameList,
                            couponType
                        )
                )
            }
            categoryViewModel.categoryList.removeObserver(categorySingleObserver)
        }

        categoryViewModel.categoryList.observe(viewLifecycleOwner, categorySingleObserver)
    }

    /**
     * ログ送信用のクーポン種別
     */
    private fun convertCouponType(coupon: CouponForView): NautilusBasicAnalyticsEvent.CouponType? {
        // Maps the coupon's type to the analytics type; a null type gives null. The when lists
        // every CouponType value as a branch.
        return when (coupon.couponType) {
            null -> null
            CouponType.COMMON -> NautilusBasicAnalyticsEvent.CouponType.COMMON
            CouponType.PRIVATE -> NautilusBasicAnalyticsEvent.CouponType.PRIVATE
            CouponType.FAVORITE_SHOP -> NautilusBasicAnalyticsEvent.CouponType.FAVORITE_SHOP
            CouponType.PRIZE -> NautilusBasicAnalyticsEvent.CouponType.PRIZE
        }
    }

    override fun onDismissDialog() {
        val activity = requireActivity()
        // Inside CouponDetailActivity the whole activity finishes; in any other host the fragment
        // back stack is popped instead.
        if (activity is CouponDetailActivity) {
            activity.finish()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Lets a caller launch the detail screen with its own intent and read back the affected coupon
     * and category ids.
     */
    internal class CouponDetailResultContract : ActivityResultContract<Intent, CouponEvent?>() {

        override fun createIntent(context: Context, input: Intent): Intent {
            // The caller's intent is passed through unchanged, so the caller must add the couponId
            // and couponType extras read in onViewCreated.
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): CouponEvent? {
            // Cancellation or any other result code yields null.
            if (resultCode != Activity.RESULT_OK) {
                return null
            }

            // A null intent yields null. A RESULT_OK intent without the id extra gives the default
            // -1, so a CouponEvent with couponId -1 is returned.
            return intent?.getIntExtra(RESULT_COUPON_ID, -1)?.let {
                val categoryList = intent.getIntArrayExtra(RESULT_CATEGORY_ID_LIST)?.toList()
                CouponEvent(
                    couponId = it, categoryIdList = categoryList
                )
            }
        }
    }

    companion object {
        /**
         * Id of the toolbar close menu item.
         */
        private const val MENU_DETAIL_CLOSE = Menu.FIRST

        /**
         * These keys are written by setResult in onViewCreated and read by parseResult, so both
         * sides must use the same strings.
         */
        private const val RESULT_COUPON_ID = "couponId"
        private const val RESULT_CATEGORY_ID_LIST = "categoryIdList"

        /**
         * [CouponDetailFragment]を生成する.
         *
         * @return インスタンス化された[CouponDetailFragment]
         */
        @JvmStatic
        fun newInstance(): CouponDetailFragment {
            // The arguments bundle is left empty; the coupon id and type come from the activity's
            // intent instead.
            return CouponDetailFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
