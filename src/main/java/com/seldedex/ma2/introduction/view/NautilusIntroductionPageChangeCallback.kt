/*
 * Reacts to each page selection. It sends an analytics event with a 1-based page number, moves the
 * indicator, sets the button text and replaces the button's click listener. The listener captures
 * this position and its last-page flag. Tapping it either finishes the host activity with
 * RESULT_OK or advances the pager, which calls onPageSelected again and installs a new listener.
 */
package com.seldedex.ma2.introduction.view

import android.app.Activity

import androidx.viewpager2.widget.ViewPager2

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.introduction.config.NautilusActionButtonType
import com.seldedex.ma2.introduction.databinding.FragmentIntroductionBinding

/**
 * イントロ画面のスワイプ処理
 */
internal class NautilusIntroductionPageChangeCallback(
    private val binding: FragmentIntroductionBinding,
    private val fragment: NautilusIntroductionFragment,
    private val totalCount: Int,
    private val pager: ViewPager2,
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // ViewPagerのイベント送信
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowIntroduction(position + 1))

        // indicatorの更新
        binding.pageIndicator.setCurrentPage(position)

        // ボタンテキスト変更
        val isLastPage = fragment.isLastPage(position, totalCount)
        // Button text and listener are reset on every selection, so they always reflect the
        // current page.
        binding.actionButton.apply {
            text = if (isLastPage) {
                fragment.config.lastPageActionButtonText
            } else {
                fragment.config.defaultActionButtonText
            }

            // リスナーセット
            setOnClickListener {
                // On the last page the button always closes. On other pages it closes only if
                // defaultButtonAction is CLOSE. With NEXT at position 0 of 3, it calls
                // setCurrentItem(1), and the resulting selection of page 1 rebinds the button.
                if (isLastPage || (fragment.config.defaultButtonAction == NautilusActionButtonType.CLOSE)) {

                    // 閉じるをタップ
                    NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapIntroductionClose(position + 1))

                    // 処理を終了する
                    val activity = fragment.activity
                    // fragment.activity is null once the fragment is detached; the safe calls then
                    // skip both setResult and finish.
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()

                } else if (fragment.config.defaultButtonAction == NautilusActionButtonType.NEXT) {

                    // 次ページに遷移
                    pager.setCurrentItem(position + 1, true)

                }
            }
        }
    }
}
