/*
 * Shows one lottery's detail screen: it reads a lottery id from the arguments, asks the
 * activity-scoped view model to fetch it, and renders title, period, image and a scratch card from
 * the LiveData it gets back. The requestResult observer switches the loading/error state view and
 * shows an error dialog whose dismissal closes the screen. Scratching the cover past a threshold
 * calls applyLottery, and the lotteryResult observer then draws the win or lose panel. Results
 * already known from the interval check are drawn the same way without scratching. Analytics
 * events are sent at each of these steps, and a successful apply returns the lottery id to the
 * caller through LotteryDetailResultContract.
 */
package com.seldedex.ma2.lottery_ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.core.view.updateMargins
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.lottery.Lottery
import com.seldedex.ma2.lottery.LotteryPrize
import com.seldedex.ma2.lottery_ui.NautilusLotteryUI
import com.seldedex.ma2.lottery_ui.R
import com.seldedex.ma2.lottery_ui.config.NautilusLotteryUIConfig
import com.seldedex.ma2.lottery_ui.databinding.FragmentLotteryDetailBinding
import com.seldedex.ma2.lottery_ui.viewmodel.NautilusLotteryDetailViewModel
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.ktx.toDp
import com.seldedex.ma2.view.ktx.toPx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Hosted as a fragment and listens for the error dialog's dismissal so that closing the dialog
 * also leaves this screen.
 */
@Suppress("unused")
public class NautilusLotteryDetailViewFragment : Fragment(), NautilusLotteryDetailErrorDialogFragment.OnDismissListener {

    /**
     * Non-null accessor over _binding, valid only between onCreateView and onDestroyView; reading
     * it outside that window throws.
     */
    private val binding: FragmentLotteryDetailBinding get() = _binding!!

    /**
     * Scoped to the activity, so the fetched lottery and results are shared with the host and
     * outlive this fragment's view.
     */
    private val viewModel: NautilusLotteryDetailViewModel by activityViewModels()

    /**
     * Runs image loads on the main thread; onDestroyView cancels its children so a pending load
     * cannot write to a binding that was cleared.
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

    private var _binding: FragmentLotteryDetailBinding? = null

    /**
     * Last lottery delivered by the view model, kept so onResume can resend the detail-shown
     * event.
     */
    private var currentLottery: LotteryForView? = null

    /**
     * Taken from NautilusLotteryUI in onCreate, so every text and threshold used later depends on
     * onCreate having run.
     */
    private lateinit var config: NautilusLotteryUIConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        config = NautilusLotteryUI.config
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLotteryDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws when no arguments bundle is present or the stored id is negative; newInstance is
        // the path that stores the id under RESULT_LOTTERY_ID.
        val lotteryId: Int = arguments?.getInt(RESULT_LOTTERY_ID) ?: throw IllegalArgumentException("抽選情報が存在しない")
        if (lotteryId < 0) throw IllegalArgumentException("抽選情報が存在しない")

        val toolbar = binding.toolbar
        setHasOptionsMenu(true)
        // initToolbar, called a few lines below, replaces this title with the detail screen title.
        toolbar.title = config.listScreenTitle
        toolbar.setNavigationOnClickListener {
            (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
        }
        (requireActivity() as? AppCompatActivity)?.let { activity ->
            activity.setSupportActionBar(toolbar)
            // タスクのルートではバックスタックがある場合のみ戻るボタンを表示
            val showHomeAsUp = !activity.isTaskRoot || activity.supportFragmentManager.backStackEntryCount > 0
            // Example: opened as the task root with an empty back stack gives false, so no up
            // arrow is shown because there is nothing to return to.
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(showHomeAsUp)
        }

        binding.apply {
            initToolbar(binding)

            // The state view is given its loading text and error texts first, then put into
            // LOADING before any request result arrives.
            listStateView.apply {
                loading(text = config.detailLoadingText)
                error(
                    config.listLoadErrorTitle,
                    config.listLoadErrorMessage,
                    config.listReloadButtonText
                ) {
                    // Retry puts the view back into LOADING and calls applyLottery with the same
                    // id; its outcome comes back through requestResult as APPLY_LOTTERY.
                    binding.listStateView.state(ListLoadState.LOADING)
                    viewModel.applyLottery(lotteryId)
                }
                state(ListLoadState.LOADING)
            }

            with(viewModel) {
                // Starts the fetch before the observers are attached; LiveData still delivers the
                // latest value once viewLifecycleOwner is started.
                fetchLottery(lotteryId)

                requestResult.observe(viewLifecycleOwner) { result ->
                    Plank.d(result?.message.orEmpty())

                    // Dispatches on the request type's typeValue; a null result matches no branch
                    // and changes nothing.
                    when (result?.requestType) {
                        LotteryRequestType.GET_LOTTERY_LIST.typeValue,
                        LotteryRequestType.CHECK_LOTTERY_INTERVAL.typeValue -> {
                            when (result.status) {
                                ResultStatus.SUCCEEDED, ResultStatus.WARN -> {
                                    listStateView.state(ListLoadState.LOADED)
                                    constraint.visibility = View.VISIBLE
                                    // A success or warning that left both the lottery and the
                                    // interval result empty is treated as a load error, and the
                                    // dialog's dismissal closes the screen.
                                    if (lottery.value == null && lotteryIntervalCheckResult.value == null) {
                                        NautilusLotteryDetailErrorDialogFragment.newInstance(
                                            title = "",
                                            message = config.detailLoadErrorText,
                                            buttonText = config.detailLosingResultCloseButtonText
                                        ).also { dialog ->
                                            dialog.setOnDismissListener(this@NautilusLotteryDetailViewFragment)
                                        }.also { dialog ->
                                            dialog.show(parentFragmentManager, "FETCH_LOTTERY_ERROR")
                                        }
                                    }
                                }
                                // A failed fetch hides the content and shows the same dialog,
                                // which closes the screen instead of offering a retry.
                                ResultStatus.FAILED -> {
                                    constraint.visibility = View.GONE
                                    NautilusLotteryDetailErrorDialogFragment.newInstance(
                                        title = "",
                                        message = config.detailLoadErrorText,
                                        buttonText = config.detailLosingResultCloseButtonText
                                    ).also { dialog ->
                                        dialog.setOnDismissListener(this@NautilusLotteryDetailViewFragment)
                                    }.also { dialog ->
                                        dialog.show(parentFragmentManager, "FETCH_LOTTERY_ERROR")
                                    }
                                }
                                else -> Unit
                            }
                        }
                        LotteryRequestType.APPLY_LOTTERY.typeValue -> {
                            when (result.status) {
                                ResultStatus.SUCCEEDED, ResultStatus.WARN -> {
                                    listStateView.state(ListLoadState.LOADED)
                                    constraint.visibility = View.VISIBLE
                                    // Sets RESULT_OK with the lottery id so
                                    // LotteryDetailResultContract.parseResult can hand the id back
                                    // to the opener; nothing is set when the lottery is null.
                                    lottery.value?.let {
                                        requireActivity().setResult(
                                            Activity.RESULT_OK,
                                            Intent().putExtra(RESULT_LOTTERY_ID, it.lotteryId)
                                        )
                                    }
                                }
                                // A failed apply shows the state view's error, whose retry button
                                // calls applyLottery again.
                                ResultStatus.FAILED -> {
                                    listStateView.state(ListLoadState.ERROR)
                                    constraint.visibility = View.GONE
                                }
                                else -> Unit
                            }
                        }
                    }
                }
            }

            with(viewModel) {
                // Each delivered lottery sends the detail event, is stored for onResume and is
                // bound to the header and scratch card.
                lottery.observe(viewLifecycleOwner) { lottery ->
                    sendShowLotteryDetail(lottery)
                    currentLottery = lottery
                    bindLotteryView(binding, view, lottery)

                    // Registered inside the lottery observer so that an interval result is bound
                    // only after a lottery is known, and always with that lottery.
                    lotteryIntervalCheckResult.observe(viewLifecycleOwner) { result ->
                        sendShowLotteryResult(lottery, result)
                        bindResultView(binding, view, lottery, result)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Nothing is sent before the first lottery arrives; after that, each return to the screen
        // resends the detail-shown event.
        currentLottery?.let { sendShowLotteryDetail(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels only the children, so loadImageScope stays usable if the view is created again.
        loadImageScope.coroutineContext.cancelChildren()
        // Clearing the binding here makes later access through binding throw instead of holding on
        // to the old view tree.
        _binding = null
    }

    /**
     * If the host is the dedicated detail activity it is finished; any other host pops this
     * fragment off the parent back stack.
     */
    override fun onDismissDialog() {
        (requireActivity() as? NautilusLotteryDetailViewActivity)?.finish() ?: run {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Sets the final toolbar title and wires the up button to the activity's onSupportNavigateUp.
     */
    private fun initToolbar(binding: FragmentLotteryDetailBinding) {
        binding.toolbar.apply {
            title = config.detailScreenTitle

            setNavigationOnClickListener {
                (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
            }
        }
    }

    /**
     * Order only affects which views update first; the scratch card sizing waits for layout on its
     * own through doOnPreDraw.
     */
    private fun bindLotteryView(binding: FragmentLotteryDetailBinding, view: View, lottery: LotteryForView) {
        initLotteryTitleTextView(binding, lottery)
        initPeriodDateTimeTextView(binding, lottery)
        initLotteryImageView(binding, lottery)
        initScratchCardView(binding, view, lottery)
    }

    /**
     * Overload for an interval-check result, reached from the lotteryIntervalCheckResult observer.
     */
    private fun bindResultView(
        binding: FragmentLotteryDetailBinding,
        view: View,
        lottery: LotteryForView,
        lotteryIntervalCheckResult: LotteryIntervalCheckResultForView
    ) {
        initResultView(binding, view, lottery, lotteryIntervalCheckResult)
    }

    /**
     * Overload for an apply result, reached after the scratch threshold is passed.
     */
    private fun bindResultView(
        binding: FragmentLotteryDetailBinding,
        view: View,
        lottery: LotteryForView,
        lotteryResult: LotteryResultForView
    ) {
        initResultView(binding, view, lottery, lotteryResult)
    }

    private fun initLotteryImageView(binding: FragmentLotteryDetailBinding, lottery: LotteryForView) {
        // A new loader is built on every bind and uses the shared OkHttp client from NetworkUtil.
        val loader = ImageLoader.Builder(requireContext())
            .okHttpClient(NetworkUtil.okHttpClient())
            .build()
        val request = ImageRequest.Builder(binding.root.context)
            .data(lottery.imagePath)
            .build()

        // The load suspends on the main-thread scope; if it produces no drawable, the image view
        // is hidden instead of staying empty.
        loadImageScope.launch {
            loader.execute(request).drawable?.let { drawable ->
                with(binding.imageViewLottery) {
                    setImageDrawable(drawable)
                }
            } ?: binding.imageViewLottery.run {
                visibility = View.GONE
            }
        }
    }

    private fun initLotteryTitleTextView(binding: FragmentLotteryDetailBinding, lottery: LotteryForView) {
        with(binding.textViewTitle) {
            // A null or blank title hides the view and clears its text, so an earlier title cannot
            // remain visible.
            if (lottery.lotteryTitle.isNullOrBlank()) {
                visibility = View.GONE
                text = null
            } else {
                visibility = View.VISIBLE
                text = lottery.lotteryTitle
            }
        }
    }

    private fun initPeriodDateTimeTextView(binding: FragmentLotteryDetailBinding, lottery: LotteryForView) {
        // Builds "start + infix + end"; the start date is always formatted and the infix always
        // added, while the end part is appended only when an end date exists and formats to a
        // non-null string.
        binding.textViewPeriodDateTime.text = StringBuilder().apply {
            append(
                DatetimeProvider.changeFormat(
                    lottery.publishStartDatetime,
                    null,
                    config.detailPublishStartDatetimeFormat
                )
            )
            append(config.detailPublishPeriodInfix)
            lottery.publishEndDatetime?.let {
                DatetimeProvider.changeFormat(
                    it,
                    null,
                    config.detailPublishEndDatetimeFormat
                )?.let {
                    append(it)
                }
            }
        }.toString()
    }

    /**
     * Unpacks an interval-check result, including its checkResult flag, into the common
     * initResultView.
     */
    private fun initResultView(
        binding: FragmentLotteryDetailBinding,
        view: View,
        lottery: LotteryForView,
        lotteryIntervalCheckResult: LotteryIntervalCheckResultForView
    ) {
        initResultView(
            binding = binding,
            view = view,
            lottery = lottery,
            checkResult = lotteryIntervalCheckResult.checkResult,
            rank = lotteryIntervalCheckResult.rank,
            prize = lotteryIntervalCheckResult.prize
        )
    }

    /**
     * Unpacks an apply result; checkResult keeps its default of false, so an apply result always
     * shows the result panel.
     */
    private fun initResultView(
        binding: FragmentLotteryDetailBinding,
        view: View,
        lottery: LotteryForView,
        lotteryResult: LotteryResultForView
    ) {
        initResultView(
            binding = binding,
            view = view,
            lottery = lottery,
            rank = lotteryResult.rank,
            prize = lotteryResult.prize
        )
    }

    /**
     * Common renderer: checkResult true hides the panel, otherwise rank and prize choose the
     * image, texts, background animation and which single button is shown.
     */
    private fun initResultView(
        binding: FragmentLotteryDetailBinding,
        view: View,
        lottery: LotteryForView,
        checkResult: Boolean = false,
        rank: Int?,
        prize: LotteryPrize?
    ) {
        if (checkResult) {
            binding.resultView.visibility = View.GONE
            return
        }

        with(binding) {
            // Returning true consumes every touch on the scroll view, so the screen cannot be
            // scrolled while the result panel is up.
            scroll.setOnTouchListener { _, _ -> true }
            resultView.visibility = View.VISIBLE
            // Without a prize the tap does nothing; with one it sends the tap event and hands a
            // rebuilt Lottery and the prize to the registered action listener, if any.
            buttonWinningResult.setOnClickListener { prize ?: return@setOnClickListener
                sendTapPrizeChecking(lottery, checkResult, rank, prize)
                // The Lottery is rebuilt from the view model's form, wrapping the raw date strings
                // back into NautilusZonedDateTime.
                NautilusLotteryUI.actionListener?.openLotteryPrize(
                    Lottery(
                        lotteryId = lottery.lotteryId,
                        lotteryTitle = lottery.lotteryTitle,
                        alias = lottery.alias,
                        imagePath = lottery.imagePath,
                        imageAspectRatio = lottery.imageAspectRatio,
                        publishStartDatetime = NautilusZonedDateTime(lottery.publishStartDatetime),
                        publishEndDatetime = lottery.publishEndDatetime?.let { NautilusZonedDateTime(it) },
                        lotteryType = lottery.lotteryType,
                        isRepeat = lottery.isRepeat,
                        isCompleted = lottery.isCompleted
                    ),
                    prize
                )
            }
            buttonLosingResult.setOnClickListener {
                // Closes the whole host activity, not just this fragment.
                requireActivity().finish()
            }

            when (prize) {
                is LotteryPrize.LotteryPrizeCoupon -> {
                    textViewResult.visibility = View.VISIBLE
                    // The drawable is looked up by name from rank, for example rank 2 asks for
                    // "ma_lottery_detail_winning_result_rank_2", with the rank_0 drawable passed
                    // as the fallback.
                    imageViewResult.setImageDrawable(
                        ImagingUtil.getDrawableFromConfig(
                            view.rootView.context,
                            R.drawable::class.java,
                            "ma_lottery_detail_winning_result_rank_$rank",
                            R.drawable.ma_lottery_detail_winning_result_rank_0
                        )
                    )

                    // Only a positive rank counts as a win: rank 1 shows the coupon text and check
                    // button, while a null or 0 rank shows the losing text and close button.
                    if (rank != null && rank > 0) {
                        lottieAnimationViewResultBackground.visibility = View.VISIBLE
                        textViewResult.text = config.detailWinningResultCouponText
                        buttonWinningResult.visibility = View.VISIBLE
                        buttonWinningResult.text = config.detailWinningResultCheckCouponButtonText
                        buttonLosingResult.visibility = View.GONE
                    } else {
                        lottieAnimationViewResultBackground.visibility = View.GONE
                        textViewResult.text = config.detailLosingResultText
                        buttonLosingResult.visibility = View.VISIBLE
                        buttonLosingResult.text = config.detailLosingResultCloseButtonText
                        buttonWinningResult.visibility = View.GONE
                    }
                }
                is LotteryPrize.LotteryPrizePoint -> {
                    textViewResult.visibility = View.VISIBLE
                    imageViewResult.setImageDrawable(
                        ImagingUtil.getDrawableFromConfig(
                            view.rootView.context,
                            R.drawable::class.java,
                            "ma_lottery_detail_winning_result_rank_$rank",
                            R.drawable.ma_lottery_detail_winning_result_rank_0
                        )
                    )

                    // Same rule for points: a positive rank shows the point text and check button,
                    // anything else the losing view.
                    if (rank != null && rank > 0) {
                        lottieAnimationViewResultBackground.visibility = View.VISIBLE
                        textViewResult.text = config.detailWinningResultPointText
                        buttonWinningResult.visibility = View.VISIBLE
                        buttonWinningResult.text = config.detailWinningResultCheckPointButtonText
                        buttonLosingResult.visibility = View.GONE
                    } else {
                        lottieAnimationViewResultBackground.visibility = View.GONE
                        textViewResult.text = config.detailLosingResultText
                        buttonLosingResult.visibility = View.VISIBLE
                        buttonLosingResult.text = config.detailLosingResultCloseButtonText
                        buttonWinningResult.visibility = View.GONE
                    }
                }
                else -> {
                    // A missing prize, or a type not handled above, is always shown as a loss with
                    // the rank_0 image.
                    imageViewResult.setImageResource(R.drawable.ma_lottery_detail_winning_result_rank_0)
                    textViewResult.text = config.detailLosingResultText
                    buttonLosingResult.visibility = View.VISIBLE
                    buttonLosingResult.text = config.detailLosingResultCloseButtonText
                    buttonWinningResult.visibility = View.GONE
                }
            }
        }
    }

    private fun initScratchCardView(binding: FragmentLotteryDetailBinding, view: View, lottery: LotteryForView) {
        binding.apply {
            // The nested doOnPreDraw waits until both the info container and the image are laid
            // out, so their measured heights are real.
            viewInfoContainer.doOnPreDraw {
                imageViewLottery.doOnPreDraw { image ->
                    viewRootConstraint.let { root ->
                        root.height - image.measuredHeight - viewInfoContainer.measuredHeight
                    }.let { availableHeight ->
                        availableHeight.toDp(requireContext())
                    }.let { availableHeightDp: Float ->
                        if (availableHeightDp < SCRATCH_CARD_HEIGHT_DP + SCRATCH_CARD_MARGIN_DP * 2f) {
                            // Worked numbers: space left for the card is 300dp gives margins of
                            // (300 - 200) / 2 = 50dp each, filling the space; 230dp is under 200 +
                            // 2 * 20 = 240dp, so the minimum 20dp is used.
                            SCRATCH_CARD_MARGIN_DP.toPx(requireContext())
                        } else {
                            ((availableHeightDp - SCRATCH_CARD_HEIGHT_DP) / 2).toPx(requireContext())
                        }
                    }.let { margin: Float ->
                        margin.toInt()
                    }.also { margin: Int ->
                        initScratchCardImageView(binding, view, margin, lottery)
                    }
                }
            }
        }
    }

    private fun initScratchCardImageView(
        binding: FragmentLotteryDetailBinding,
        view: View,
        margin: Int,
        lottery: LotteryForView
    ) {
        // The secret image under the cover is always shown with the computed margins, so it lines
        // up with the cover.
        binding.imageViewScratchCardSecret.run {
            updateLayoutParams<ViewGroup.MarginLayoutParams> {
                updateMargins(top = margin, bottom = margin)
            }
            visibility = View.VISIBLE
        }

        binding.scratchViewScratchCardCover.run {
            // A completed lottery needs no scratching, so the cover is hidden and the secret image
            // is left visible.
            if (lottery.isCompleted) {
                visibility = View.GONE
            } else {
                updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    updateMargins(top = margin, bottom = margin)
                }
                visibility = View.VISIBLE

                // スクラッチカード削り取り範囲の半径設定
                setScratchingAreaRadius(config.scratchCardScratchingAreaRadius)
                // スクラッチカード状態リスナー設定
                setScratchingListener(object : NautilusLotteryCircleScratchView.ScratchingListener {
                    // Called with the share of the cover that has been scratched; the threshold
                    // comes from config.
                    override fun onScratchingPercentChanged(percent: Int) {
                        if (percent >= config.scratchCardApplyThreshold) {
                            // Removing the listener first makes sure applyLottery is called only
                            // once, however many further percent updates arrive.
                            setScratchingListener(null)
                            this@run.visibility = View.GONE
                            viewModel.applyLottery(lottery.lotteryId)

                            // Observed only after the apply starts; each result sends the done and
                            // result events and draws the result panel.
                            viewModel.lotteryResult.observe(viewLifecycleOwner) { result ->
                                sendDoneLotteryRunning(lottery)
                                sendShowLotteryResult(lottery, result)
                                bindResultView(binding, view, lottery, result)
                            }
                        }
                    }
                })
            }
        }
    }

    private fun sendShowLotteryDetail(lottery: LotteryForView) {
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.ShowLotteryDetail(
                lotteryId = lottery.lotteryId,
                lotteryTitle = lottery.lotteryTitle,
                lotteryType = NautilusBasicAnalyticsEvent.LotteryType.fromParameter(lottery.lotteryType.typeValue),
                lotteryCompleted = NautilusBasicAnalyticsEvent.LotteryCompleted.fromParameter(lottery.isCompleted)
            )
        )
    }

    private fun sendShowLotteryResult(
        lottery: LotteryForView,
        checkResult: LotteryIntervalCheckResultForView
    ) {
        // Skips the event when the interval check reports checkResult true, the same case in which
        // initResultView hides the panel.
        if (checkResult.checkResult) return

        var prizeType: NautilusBasicAnalyticsEvent.PrizeType? = null
        var exchangeId: Int? = null
        var addPoint: Int? = null
        // Coupon prizes report their exchangeId and point prizes their addPoint; the other field
        // stays null, and with no prize all three stay null.
        when (val prize = checkResult.prize) {
            is LotteryPrize.LotteryPrizeCoupon -> {
                prizeType = NautilusBasicAnalyticsEvent.PrizeType.COUPON
                exchangeId = prize.exchangeId
            }
            is LotteryPrize.LotteryPrizePoint -> {
                prizeType = NautilusBasicAnalyticsEvent.PrizeType.POINT
                addPoint = prize.addPoint
            }
            else -> Unit
        }

        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.ShowLotteryResult(
                lotteryId = lottery.lotteryId,
                lotteryTitle = lottery.lotteryTitle,
                lotteryType = NautilusBasicAnalyticsEvent.LotteryType.fromParameter(lottery.lotteryType.typeValue),
                prizeId = checkResult.prize?.prizeId,
                rank = checkResult.rank,
                prizeType = prizeType,
                exchangeId = exchangeId,
                addPoint = addPoint
            )
        )
    }

    private fun sendDoneLotteryRunning(lottery: LotteryForView) {
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.DoneLotteryRunning(
                lotteryId = lottery.lotteryId,
                lotteryTitle = lottery.lotteryTitle,
                lotteryType = NautilusBasicAnalyticsEvent.LotteryType.fromParameter(lottery.lotteryType.typeValue)
            )
        )
    }

    /**
     * Same mapping as the interval version but with no checkResult gate, because an apply result
     * is always shown.
     */
    private fun sendShowLotteryResult(lottery: LotteryForView, applyResult: LotteryResultForView) {
        var prizeType: NautilusBasicAnalyticsEvent.PrizeType? = null
        var exchangeId: Int? = null
        var addPoint: Int? = null
        when (val prize = applyResult.prize) {
            is LotteryPrize.LotteryPrizeCoupon -> {
                prizeType = NautilusBasicAnalyticsEvent.PrizeType.COUPON
                exchangeId = prize.exchangeId
            }
            is LotteryPrize.LotteryPrizePoint -> {
                prizeType = NautilusBasicAnalyticsEvent.PrizeType.POINT
                addPoint = prize.addPoint
            }
            else -> Unit
        }

        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.ShowLotteryResult(
                lotteryId = lottery.lotteryId,
                lotteryTitle = lottery.lotteryTitle,
                lotteryType = NautilusBasicAnalyticsEvent.LotteryType.fromParameter(lottery.lotteryType.typeValue),
                prizeId = applyResult.prize?.prizeId,
                rank = applyResult.rank,
                prizeType = prizeType,
                exchangeId = exchangeId,
                addPoint = addPoint
            )
        )
    }

    private fun sendTapPrizeChecking(
        lottery: LotteryForView,
        checkResult: Boolean,
        rank: Int?,
        prize: LotteryPrize?
    ) {
        // Returns early when checkResult is true, in line with the result events.
        if (checkResult) return

        var prizeType: NautilusBasicAnalyticsEvent.PrizeType? = null
        var exchangeId: Int? = null
        var addPoint: Int? = null
        when (prize) {
            is LotteryPrize.LotteryPrizeCoupon -> {
                prizeType = NautilusBasicAnalyticsEvent.PrizeType.COUPON
                exchangeId = prize.exchangeId
            }
            is LotteryPrize.LotteryPrizePoint -> {
                prizeType = NautilusBasicAnalyticsEvent.PrizeType.POINT
                addPoint = prize.addPoint
            }
            else -> Unit
        }

        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.TapPrizeChecking(
                lotteryId = lottery.lotteryId,
                lotteryTitle = lottery.lotteryTitle,
                lotteryType = NautilusBasicAnalyticsEvent.LotteryType.fromParameter(lottery.lotteryType.typeValue),
                prizeId = prize?.prizeId,
                rank = rank,
                prizeType = prizeType,
                exchangeId = exchangeId,
                addPoint = addPoint
            )
        )
    }

    companion object {
        /**
         * Used both as the argument key for the id and as the extra key in the result intent read
         * by the contract.
         */
        private const val RESULT_LOTTERY_ID: String = "lotteryId"
        /**
         * Minimum top and bottom margin around the scratch card, in dp.
         */
        private const val SCRATCH_CARD_MARGIN_DP: Int = 20
        /**
         * Card height in dp that the margin calculation centres within the free space.
         */
        private const val SCRATCH_CARD_HEIGHT_DP: Int = 200

        @JvmStatic
        fun newInstance(lotteryId: Int) = NautilusLotteryDetailViewFragment().apply {
            arguments = Bundle().apply {
                putInt(RESULT_LOTTERY_ID, lotteryId)
            }
        }
    }

    public class LotteryDetailResultContract : ActivityResultContract<Intent?, Int?>() {
        /**
         * The caller must supply the intent to launch; a null input throws here.
         */
        override fun createIntent(context: Context, input: Intent?): Intent = input!!

        override fun parseResult(resultCode: Int, intent: Intent?): Int? {
            // Any result code other than RESULT_OK yields null; an OK result without the extra
            // yields -1.
            return if (resultCode != Activity.RESULT_OK) null else intent?.getIntExtra(RESULT_LOTTERY_ID, -1)
        }
    }
}
