/*
 * Shows the banners of a category as a ViewPager2 carousel that advances by itself. initialize
 * launches a main-thread coroutine that fetches the banner list and loads each image one after
 * another. It then builds the adapter, sizes the pager from the narrowest image ratio through a
 * global layout listener, and wires a page callback and the page indicator. Auto-scroll is held in
 * the single carouselScrollJob field, and every start goes through clearCarouselScroll first.
 * Window focus, drag and settle events start or cancel that job, and the layout listener is
 * removed on detach and added again on attach.
 */
package com.seldedex.ma2.banner.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.viewpager2.widget.ViewPager2
import coil.request.ImageRequest
import com.seldedex.ma2.banner.BannerActionType
import com.seldedex.ma2.banner.NautilusBanner
import com.seldedex.ma2.banner.config.CarouselImageIndicatorStyle
import com.seldedex.ma2.banner.databinding.ViewBannerCarouselBinding
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Carousel形式のBannerを表示するView.
 *
 */
class NautilusBannerCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractNautilusBannerView(context, attrs, defStyleAttr) {

    /**
     * Inflated and attached to this view during construction, so the pager and indicator exist
     * before initialize runs.
     */
    private val binding = ViewBannerCarouselBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Starts at Double.MAX_VALUE so the first loaded drawable's ratio always wins in coerceAtMost;
     * if no drawable loads, the layout listener gets width / MAX_VALUE, which truncates to a
     * height of 0.
     */
    private var preferredImageAspectRatio = Double.MAX_VALUE
    /**
     * The one pending auto-advance; a new one replaces it only after clearCarouselScroll cancels
     * the old one.
     */
    private var carouselScrollJob: Job? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {
        private const val INIT_PAGE_NUMBER = 0

        private const val PAGE_OFFSET = 1

        /**
         * Sentinel for no drag in progress, outside the range of valid page indexes.
         */
        private const val INIT_DRAGGING_PAGE_NUMBER = -1

        /**
         * The configured interval is taken as seconds: an interval of 3 becomes a delay of 3000
         * ms.
         */
        private const val SECOND_TO_MILLI_SECOND = 1000
    }


    override fun initialize() {

        // Any exception thrown inside the load coroutine ends up here, so onFinishBannerLoad is
        // not reached for that load.
        val exceptionHandler =
            CoroutineExceptionHandler { _, _ ->
                Plank.e { "onFailBannerLoad" }
                eventListener?.onFailBannerLoad()
            }

        // A fresh scope with its own Job on each call, running on the main thread; nothing here
        // ties it to the view's lifetime.
        CoroutineScope(Job() + Dispatchers.Main).launch(exceptionHandler) {

            eventListener?.onStartBannerLoad()

            // Copied into a mutable list so banners whose image is missing can be removed.
            val banners = NautilusBanner.getBannerList(category?.categoryId).toMutableList()

            val pager = binding.pager
            val drawableList = mutableListOf<Drawable?>()
            // Iterates a snapshot from toList() because the loop removes items from banners
            // itself.
            banners.toList().forEach {
                it.imagePath?.run {
                    // execute suspends until the request finishes, so drawables are appended in
                    // banner order and index i of drawableList lines up with index i of banners.
                    ImagingUtil.getImageLoader(pager.context)
                        .execute(
                            ImageRequest.Builder(binding.root.context).data(this).build()
                        )
                        .drawable?.also { drawable -> drawableList.add(drawable) }
                        .run {
                            // A null slot is added for a banner only when placeholders are
                            // enabled. Otherwise the banner is left out, so drawableList and
                            // banners stay the same length.
                            if (this == null && config.carouselShowPlaceholderImageIfNoBanners) {
                                drawableList.add(null)
                            } else if (this == null) {
                                banners.remove(it)
                            }
                        }
                } ?: run {
                    // A banner with no image path follows the same rule as a failed load: a null
                    // slot with placeholders, removal without.
                    if (config.carouselShowPlaceholderImageIfNoBanners) {
                        drawableList.add(null)
                    } else {
                        banners.remove(it)
                    }
                }
            }

            // The adapter receives the same banners list that the page callback and indicator
            // later read by index and size.
            pager.adapter = BannerCarouselRecyclerViewAdapter(
                ImagingUtil.getImageLoader(pager.context), banners, drawableList
            ).apply {
                setOnCarouselItemClickListener(BannerCarouselItemClickListener(this@NautilusBannerCarouselView))
            }

            // Null slots are skipped; the smallest width/height ratio wins, e.g. images of
            // 1200x600 (2.0) and 800x800 (1.0) give 1.0, so the pager is as tall as it is wide.
            drawableList.forEach {
                it ?: return@forEach
                preferredImageAspectRatio = preferredImageAspectRatio.coerceAtMost(
                    (it.intrinsicWidth.toDouble() / it.intrinsicHeight.toDouble())
                )
            }

            // Runs on every global layout, so the height follows width changes. It divides by the
            // ratio found above, and sets the height only when it changed: setting it asks for
            // another layout.
            globalLayoutListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
            // Kept in the field so onDetachedFromWindow and onAttachedToWindow can remove and
            // re-add this listener.
            globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                // For example, a 1080 px wide pager with a ratio of 2.0 gets a height of 540 px.
                val preferredHeight = (pager.width / preferredImageAspectRatio).toInt()
                if (pager.layoutParams.height != preferredHeight) {
                    // The params are reassigned rather than only mutated, which makes the pager
                    // apply the new height.
                    pager.layoutParams = pager.layoutParams
                        .apply {
                            height = preferredHeight
                        }
                }
            }.also { viewTreeObserver.addOnGlobalLayoutListener(it) }

            pager.registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    // Mirrors the last selected page; settle and drag logic compare against it.
                    private var currentPosition: Int = INIT_PAGE_NUMBER
                    // Holds the page where the current drag started, or -1 when no drag is in
                    // progress.
                    private var draggingPosition: Int = INIT_DRAGGING_PAGE_NUMBER

                    /**
                     * ページがスクロールされたときの処理.
                     * ページがドラッグされているときは自動スクロールをキャンセルする.
                     * ドラッグが終了したときは自動スクロールを開始する.
                     *
                     * @param state スクロールの状態
                     */
                    override fun onPageScrollStateChanged(state: Int) {
                        // SCROLL_STATE_IDLE is ignored; scrolling restarts only from drag, settle
                        // or a page selection.
                        when (state) {
                            ViewPager2.SCROLL_STATE_DRAGGING -> {
                                startCarouselScrollFromDraggingState()
                            }

                            ViewPager2.SCROLL_STATE_SETTLING -> {
                                startCarouselScrollFromSettlingState()
                            }
                        }
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                        // do nothing
                    }

                    /**
                     * ページが選択された時の処理.
                     */
                    override fun onPageSelected(position: Int) {
                        // Page indicator対応
                        currentPosition = position
                        // Each selection, by the user or by the auto-advance, schedules the next
                        // advance from this page, which keeps the carousel cycling.
                        binding.pageIndicator.setCurrentPage(position)
                        // 次のページへの自動スクロール
                        pager.startCarouselScroll(position, banners.size)
                        // BannerのLog
                        logActionBanner(BannerActionType.DISPLAY, banners[position])
                    }

                    /**
                     * ページのドラッグが開始したときの処理.
                     * すでにスクロールがされていたらスクロールをキャンセルし,
                     * ドラッグされたポジションが最初か最後の場合自動スクロールを再開する.
                     */
                    private fun startCarouselScrollFromDraggingState() {
                        // Any drag cancels the pending advance so the page does not move under the
                        // user's finger.
                        clearCarouselScroll()

                        val bannerSize = banners.size
                        val firstPosition = 0
                        val lastPosition = bannerSize - PAGE_OFFSET

                        // Only on the first drag of a gesture and at the first or last page is a
                        // scroll restarted at once, because a drag at an end page may finish
                        // without selecting a new page, and then onPageSelected would not
                        // reschedule.
                        if (draggingPosition == INIT_DRAGGING_PAGE_NUMBER
                            && (currentPosition == firstPosition || currentPosition == lastPosition)
                        ) {
                            pager.startCarouselScroll(currentPosition, bannerSize)
                        }
                        // Remembered so the settle handler can tell whether the drag changed the
                        // page.
                        draggingPosition = currentPosition
                    }

                    /**
                     * ページのドラッグが終了したときに実行される処理.
                     * ドラッグが始まったポジションとドラッグが終了したポジションが同じ場合,
                     * 次のポジションへの自動スクロールを開始する.
                     */
                    private fun startCarouselScrollFromSettlingState() {
                        // Settling on the page where the drag began selects nothing new, so the
                        // advance is restarted here and the drag marker is reset to -1.
                        if (draggingPosition == currentPosition) {
                            pager.startCarouselScroll(currentPosition, banners.size)
                            draggingPosition = INIT_DRAGGING_PAGE_NUMBER
                        }
                    }
                }
            )


            // Page Indicatorの実装。
            binding.pageIndicator.apply {
                // Configにより、PageIndicatorのshow/hideの切り替え
                visibility = when (config.carouselImageIndicatorStyle) {
                    // ALWAYS shows the indicator even with a single banner.
                    CarouselImageIndicatorStyle.ALWAYS -> {
                        View.VISIBLE
                    }
                    // MANY hides the indicator for zero or one banner.
                    CarouselImageIndicatorStyle.MANY -> {
                        when {
                            banners.size > 1 -> {
                                View.VISIBLE
                            }
                            // Bannerが1つ以下の場合は、PageIndicatorを非表示
                            else -> {
                                View.GONE
                            }
                        }
                    }
                }
                // Uses the list after removals, so the dot count matches the pager's pages.
                setNumberOfPages(banners.size)
                setCurrentPage(0)

                // 現在位置の色
                setCurrentPageIndicatorColor(Color.BLACK)
                // 非位置の色
                setPageIndicatorColor(Color.LTGRAY)
            }

            // Reached only when no step above threw.
            eventListener?.onFinishBannerLoad()
        }
    }


    /**
     * Windowの表示状態が変更された場合に実行される処理.
     * Windowが表示されている場合,ページの自動スクロールを開始する.
     * Windowが隠れてしまった場合,ページの自動スクロールをキャンセルする.
     *
     * @param hasWindowFocus Windowが前面に表示されているかのフラグ
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        // Uses the adapter's count because banners is local to initialize; before the adapter is
        // set, nothing starts.
        if (hasWindowFocus) {
            binding.pager.apply {
                adapter?.itemCount?.let {
                    startCarouselScroll(currentItem, it)
                }
            }
        } else {
            clearCarouselScroll()
        }
    }


    /**
     * Viewが削除された時の処理.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearCarouselScroll()
        // Paired with onAttachedToWindow, which adds the listener back if the view is attached
        // again.
        globalLayoutListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing first keeps the listener from being registered twice on the same observer.
        globalLayoutListener?.let {
            viewTreeObserver.removeOnGlobalLayoutListener(it)
            viewTreeObserver.addOnGlobalLayoutListener(it)
        }
    }


    /**
     * Carouselが自動でスクロールされるための処理.
     * 設定された間隔の後に次のアイテムに変更される.
     * 最後まで行ったら最初のアイテムに戻る.
     *
     * @param currentPosition アイテムの現在のポジション
     * @param totalCount アイテムの数
     */
    private fun ViewPager2.startCarouselScroll(
        currentPosition: Int,
        totalCount: Int
    ) {
        // With zero or one page there is nothing to advance to; any pending job is left as it is.
        if (totalCount <= 1) return

        // Cancels any earlier job so only one advance is ever pending.
        clearCarouselScroll()
        // After the delay moves to the next page and wraps at the end: position 2 of 3 goes to 0;
        // the resulting onPageSelected then schedules the following step.
        carouselScrollJob = CoroutineScope(Job() + Dispatchers.Main).launch {
            delay((config.carouselScrollInterval * SECOND_TO_MILLI_SECOND).toLong())
            this@startCarouselScroll.setCurrentItem(
                if (currentPosition + 1 < totalCount) {
                    currentPosition + 1
                } else {
                    0
                }, true
            )
        }
        carouselScrollJob?.start()
    }


    /**
     * 自動スクロールをキャンセルする.
     * Viewが削除された時とWindowが前面に表示されていない場合に,
     * 自動スクロールのコルーチンをキャンセルする.
     */
    private fun clearCarouselScroll() {
        // Set to null so the field no longer refers to a cancelled job.
        carouselScrollJob?.cancel()
        carouselScrollJob = null
    }

}
