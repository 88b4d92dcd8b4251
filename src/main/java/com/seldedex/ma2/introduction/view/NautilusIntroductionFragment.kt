/*
 * Builds the swipeable introduction pager. onCreate takes the shared NautilusIntroduction.config,
 * and onCreateView reads the list from arguments. It then wires the pager adapter, a page-change
 * callback, the page indicator and the action button colors from that config. The callback reads
 * config and isLastPage back from this fragment, so config must be set before any page is
 * selected. The view binding is only valid from onCreateView until onDestroyView.
 */
package com.seldedex.ma2.introduction.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.seldedex.ma2.introduction.NautilusIntroduction
import com.seldedex.ma2.introduction.R
import com.seldedex.ma2.introduction.config.NautilusIntroductionConfig
import com.seldedex.ma2.introduction.databinding.FragmentIntroductionBinding
import com.seldedex.ma2.introduction.entity.NautilusIntroductionList
import com.seldedex.ma2.util.imaging.ImagingUtil

/**
 * イントロ画面表示用fragment
 */
class NautilusIntroductionFragment : Fragment() {

    companion object {
        /**
         * Converts a count into the last zero-based index; with 3 pages, isLastPage is true only
         * for position 2.
         */
        private const val OFFSET = 1
        /**
         * With 0 or 1 pages the indicator is hidden unless showPageIndicatorForSinglePage is set;
         * with 2 or more it is always visible.
         */
        private const val SINGLE_PAGE_COUNT = 1
        private const val INIT_PAGE_POSITION = 0

        /**
         * [NautilusIntroductionFragment] のインスタンスを生成する
         * @return [NautilusIntroductionFragment] のインスタンス
         */
        fun newInstance(): NautilusIntroductionFragment {
            return NautilusIntroductionFragment().apply {
                arguments = Bundle()
            }
        }
    }

    private var _binding: FragmentIntroductionBinding? = null
    /**
     * Non-null accessor; it throws NullPointerException before onCreateView completes or after
     * onDestroyView.
     */
    private val binding: FragmentIntroductionBinding get() = _binding!!

    /** プロジェクトごとのIntroduction用のConfig設定取得 */
    internal lateinit var config: NautilusIntroductionConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, which reads config for colors and visibility, and before
        // the callback reads button texts and actions from it.
        config = NautilusIntroduction.config
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // イントロ情報取得
        val intros = arguments?.getSerializable(NautilusIntroductionActivity.EXTRA_INTRO_LIST) as? NautilusIntroductionList

        // Missing or mistyped arguments throw IllegalArgumentException here instead of producing
        // an empty pager.
        requireNotNull(intros) { "イントロ情報が存在しない" }

        // ViewBinding セット
        val nonNullBinding = FragmentIntroductionBinding.inflate(inflater, container, false).apply {
            // ViewPagerのAdapterセット
            val totalCount = intros.items.size
            // The callback gets this binding and the pager directly, because _binding is not yet
            // assigned while this apply block runs.
            pager.adapter =
                NautilusIntroductionPagerAdapter(
                    imageLoader = ImagingUtil.getImageLoader(pager.context),
                    introList = intros.items,
                )
            // ViewPagerのコールバックセット
            pager.registerOnPageChangeCallback(
                NautilusIntroductionPageChangeCallback(
                    binding = this,
                    fragment = this@NautilusIntroductionFragment,
                    totalCount = totalCount,
                    pager = pager
                )
            )
            // ページインジケーター設定
            pageIndicator.apply {
                // 複数ページ、または単一ページでも表示する設定の場合のみ表示
                visibility = if (totalCount > SINGLE_PAGE_COUNT || config.showPageIndicatorForSinglePage) View.VISIBLE else View.GONE
                // Color.parseColor throws IllegalArgumentException when a configured color string
                // cannot be parsed, so bad config fails view creation.
                setPageIndicatorColor(Color.parseColor(config.pageIndicatorColor))
                setCurrentPageIndicatorColor(Color.parseColor(config.currentPageIndicatorColor))
                // The indicator starts on page 0 to match the pager's first item.
                setCurrentPage(INIT_PAGE_POSITION)
                setNumberOfPages(totalCount)
            }
            // ボタンの設定変更
            actionButton.apply {
                setTextColor(Color.parseColor(config.actionButtonTextColor))
                val backgroundDrawable = background
                // Only a RippleDrawable background whose R.id.item_action_button_shape layer is a
                // GradientDrawable is recolored; any other background keeps its layout color.
                if (backgroundDrawable is RippleDrawable) {
                    (backgroundDrawable.findDrawableByLayerId(R.id.item_action_button_shape) as? GradientDrawable)?.setColor(
                        Color.parseColor(config.actionButtonBackgroundColor)
                    )
                }
            }
        }
        // The binding is stored only after all setup succeeds.
        _binding = nonNullBinding
        return nonNullBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the destroyed view hierarchy be released while the fragment
        // itself may live on.
        _binding = null
    }

    /**
     * 最終ページかどうかを判定する
     * @param position 現在のページ位置
     * @param totalCount ページの総数
     * @return position が最終ページの場合は true, 最終ページでない場合は false を返す
     */
    internal fun isLastPage(position: Int, totalCount: Int): Boolean = (position == totalCount - OFFSET)

}
