/*
 * Binds each LotteryForView in the shared mutable list to one row. The holder sets the title, a
 * period string built from config formats, a completed label shown only for completed lotteries,
 * and an image loaded through the Coil ImageLoader. A click on a row goes to the inherited
 * itemClickListener with that row's lottery.
 */
package com.seldedex.ma2.lottery_ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.lottery_ui.R
import com.seldedex.ma2.lottery_ui.config.NautilusLotteryUIConfig
import com.seldedex.ma2.lottery_ui.databinding.ViewLotteryListItemBinding
import com.seldedex.ma2.view.NautilusCommonRecyclerViewAdapter

/**
 * くじ一覧のAdapter: one row per lottery, with its image, title, publish period and whether the
 * member has already drawn it. The list is read live; callers notify after changing it.
 */
class LotteryListItemRecyclerViewAdapter(
    private val config: NautilusLotteryUIConfig,
    imageLoader: ImageLoader,
    private val list: MutableList<LotteryForView>
) : NautilusCommonRecyclerViewAdapter<LotteryForView>(imageLoader, list) {

    /**
     * The row inflates against parent without attaching, since RecyclerView attaches item views
     * itself. viewType is ignored, so every row uses the same layout.
     */
    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LotteryItemBindingHolder(ViewLotteryListItemBinding.inflate(layoutInflater, parent, false))

    inner class LotteryItemBindingHolder(binding: ViewLotteryListItemBinding) :
        ItemBindingHolder<ViewLotteryListItemBinding>(binding) {

        override fun createView(position: Int) {
            val lottery = list[position]
            with(binding) {
                // The listener is set on every bind, so a recycled row reports its current lottery
                // and not the one it showed before.
                root.setOnClickListener { v -> itemClickListener?.onItemClick(v, lottery) }

                textViewTitle.text = lottery.lotteryTitle
                textViewPeriodDateTime.text = periodText(lottery)
                textViewCompleted.text = config.listCellCompletedText
                textViewCompleted.visibility = if (lottery.isCompleted) View.VISIBLE else View.GONE

                // The image is reset before loading because holders are reused. Without this, a
                // lottery with no imagePath would keep the previous row's picture.
                imageViewLottery.setImageResource(R.drawable.ma_lottery_list_cell_no_image)
                lottery.imagePath?.let { path ->
                    imageLoader.enqueue(
                        ImageRequest.Builder(imageViewLottery.context)
                            .data(path)
                            .placeholder(R.drawable.ma_lottery_list_cell_no_image)
                            .error(R.drawable.ma_lottery_list_cell_no_image)
                            .target(imageViewLottery)
                            .build()
                    )
                }
            }
        }

        /** start + infix + end; an unreadable datetime is left out. */
        private fun periodText(lottery: LotteryForView): String = buildString {
            // Each end of the period is formatted on its own. A failure drops only that part,
            // while the infix is always appended. With no end datetime, the text is the formatted
            // start followed by " 〜 " and nothing after it.
            runCatching {
                DatetimeProvider.changeFormat(lottery.publishStartDatetime, null, config.listCellPublishStartDatetimeFormat)
            }.getOrNull()?.let { append(it) }
            append(config.listCellPublishPeriodInfix)
            lottery.publishEndDatetime?.let { end ->
                runCatching {
                    DatetimeProvider.changeFormat(end, null, config.listCellPublishEndDatetimeFormat)
                }.getOrNull()?.let { append(it) }
            }
        }
    }
}
