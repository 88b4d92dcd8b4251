/*
 * Fills list rows from content items. Each row shows one image, a favorite checkbox, a reformatted
 * publish start time and a title. onCreateViewHolder inflates a row, and the holder's bind fills
 * it again for each item the row is reused for. So bind resets every view the previous item
 * touched and cancels that item's image load before starting a new one. Taps on the row and on the
 * checkbox go to the listeners given to the base adapter.
 */
package com.seldedex.ma2.content.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.content.R
import com.seldedex.ma2.content.config.NautilusContentConfig
import com.seldedex.ma2.content.databinding.ViewContentListItemBinding
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ktx.applyVerticalBaseDimensionRatio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class ContentLinearListAdapter(
    diffCallback: DiffUtil.ItemCallback<ContentForView>,
    imageLoader: ImageLoader,
    config: NautilusContentConfig,
    itemClickListener: OnListItemClickListener<ContentForView>,
    favoriteButtonClickListener: OnFavoriteButtonClickListener<ContentForView>
) : AbstractContentListAdapter(
    diffCallback = diffCallback,
    imageLoader = imageLoader,
    config = config,
    onListItemClickListener = itemClickListener,
    onFavoriteButtonClickListener = favoriteButtonClickListener
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentListViewHolder {
        return ContentListItemBindingHolder(
            binding = ViewContentListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ContentListViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ContentListItemBindingHolder(
        private val binding: ViewContentListItemBinding
    ) : ContentListViewHolder(binding) {
        /** 画像ローディング用スコープ */
        private val loadImageScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)

        override fun bind(content: ContentForView?) {
            // A null item returns before any view is changed, so the row keeps what the previous
            // item set.
            if (content == null) {
                return
            }

            binding.constraint.applyVerticalBaseDimensionRatio(binding.imageViewContent, 1f)

            // コンテンツ画像
            // The load of the previous bind is cancelled.
            loadImageScope.coroutineContext.cancelChildren()
            // Picks the image with the lowest sortNo, treating a null sortNo as Int.MAX_VALUE: for
            // sortNo 3, null and 1 it takes 1. The let block returns the launched Job, which is
            // never null, so the placeholder branch runs only when the list is null or empty.
            content.contentImageList?.minByOrNull { it.sortNo ?: Int.MAX_VALUE }?.let {
                val request = ImageRequest.Builder(binding.root.context)
                    .data(it.imagePath)
                    .build()
                loadImageScope.launch {
                    val result = imageLoader.execute(request)
                    // A load that yields no drawable falls back to the placeholder, so the
                    // previous item's image never stays in the row.
                    if (result.drawable == null) {
                        binding.imageViewContent.setImageResource(R.drawable.ma_contents_list_cell_no_image)
                    } else {
                        binding.imageViewContent.setImageDrawable(result.drawable)
                    }
                }
            } ?: kotlin.run {
                binding.imageViewContent.setImageResource(R.drawable.ma_contents_list_cell_no_image)
            }

            // お気に入りフラグ
            binding.checkboxFavorite.let { checkboxFavorite ->
                // 状態反映時にリスナが呼ばれるのを防ぐ
                checkboxFavorite.setOnCheckedChangeListener(null)

                // 状態を反映
                checkboxFavorite.isChecked = content.flagFavorite ?: false
                // Writes the choice into the item itself, so a later rebind of the same item shows
                // it without a reload.
                checkboxFavorite.setOnCheckedChangeListener { _, isChecked ->
                    content.flagFavorite = isChecked
                    checkboxFavorite.isChecked = isChecked
                    onFavoriteButtonClickListener.onClick(checkboxFavorite, content, isChecked)
                }
                checkboxFavorite.buttonDrawable = ImagingUtil.createCheckboxStateListDrawable(
                    binding.root.context,
                    R.drawable::class.java,
                    "ma_contents_list_cell_remove_favorite_button",
                    R.drawable.ma_contents_list_cell_remove_favorite_button,
                    "ma_contents_list_cell_add_favorite_button",
                    R.drawable.ma_contents_list_cell_add_favorite_button
                )
            }

            // 公開開始日時
            binding.textViewPublishStartDatetime.text = content.publishStartDatetimeText?.let {
                // The text is set even when it is null, which clears a time left over from the
                // previous item.
                DatetimeProvider.changeFormat(
                    it,
                    null,
                    config.listCellPublishDatetimeFormat
                )
            }

            // 記事タイトル
            if (content.contentTitle.isNullOrBlank()) {
                // A null, empty or whitespace-only title clears the text and hides the view. Both
                // branches set visibility because a recycled row may carry the other state.
                binding.textViewTitle.text = null
                binding.textViewTitle.visibility = View.GONE
            } else {
                binding.textViewTitle.text = content.contentTitle
                binding.textViewTitle.visibility = View.VISIBLE
            }

            // Replaced on each bind so a tap reports the item now shown; the position is only
            // logged.
            binding.root.setOnClickListener {
                Plank.d(msg = "onItemClick:$absoluteAdapterPosition")
                onListItemClickListener.onItemClick(it, content)
            }
        }
    }
}
