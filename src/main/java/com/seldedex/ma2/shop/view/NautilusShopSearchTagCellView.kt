/*
 * A selectable tag cell whose constructor reads the columns and tagGroupId XML attributes,
 * inflates one of two layouts, and makes a click on the container flip the selection.
 * setShopSearchTag stores the tag, applies its selected flag, and starts loading the icon on a
 * main-thread coroutine. The load is cancelled on detach and started again on reattach. Every
 * selection change, including the one made while binding, is reported to the listener and restyles
 * the card border and the check mark.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import coil.ImageLoader
import coil.request.ImageRequest
import com.google.android.material.card.MaterialCardView
import com.seldedex.ma2.shop.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.ceil

class NautilusShopSearchTagCellView : FrameLayout {

  private lateinit var shopSearchTag: ShopSearchTagForView
  var tagGroupId: Int = 0
  private val columns: Int
  private val containerTagView: ConstraintLayout
  private val cardView: MaterialCardView
  private val iconView: ImageView
  private val searchTagNameView: TextView
  private val checkMark: ImageView
  private var listener: OnTagSelectChangeListener? = null

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    // read `columns` xml attribute value
    columns = context
        .theme
        .obtainStyledAttributes(attrs, R.styleable.NautilusShopSearchTagCellView, 0, 0).let {
          try {
            // Defaults to 3 when the attribute is absent.
            it.getInteger(R.styleable.NautilusShopSearchTagCellView_columns, 3)
          } finally {
            it.recycle()
          }
        }

    // read `tagGroupId` xml attribute value
    tagGroupId = context
        .theme
        .obtainStyledAttributes(attrs, R.styleable.NautilusShopSearchTagCellView, 0, 0).let {
          try {
            it.getInteger(R.styleable.NautilusShopSearchTagCellView_tagGroupId, 0)
          } finally {
            it.recycle()
          }
        }

    // Only a value of exactly 2 picks cell1; any other value, including the default 3, inflates
    // cell2.
    if (columns == 2) inflate(context, R.layout.view_shop_search_tag_cell1, this)
    else inflate(context, R.layout.view_shop_search_tag_cell2, this)

    this.containerTagView = findViewById(R.id.container_tag_view)
    this.cardView = findViewById(R.id.card_view)
    this.iconView = findViewById(R.id.image_view_icon)
    this.searchTagNameView = findViewById(R.id.text_view_name)
    this.checkMark = findViewById(R.id.image_view_check_mark)

    this.containerTagView.setOnClickListener {
      // The state is flipped first, so any OnClickListener set on this cell itself sees the new
      // isSelected when callOnClick runs it.
      toggle()
      callOnClick()
    }

    // Both views stay hidden until a selection or a loaded icon shows them.
    iconView.visibility = GONE
    checkMark.visibility = GONE
  }

  interface OnTagSelectChangeListener {
    fun onSelectChanged(parentTagId: Int, childTag: ShopSearchTagForView, selected: Boolean)
  }

  /**
   * The Main dispatcher lets the coroutine set the ImageView directly. Cancelling one launched job
   * leaves the scope usable for the next launch.
   */
  private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)
  private var iconImageLoader: ImageLoader? = null
  private var iconLoadJob: Job? = null

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Restarts an icon load that was stopped when the view left the window.
    if (iconLoadJob?.isCancelled == true) {
      iconImageLoader?.let { loadIcon(it) }
    }
  }

  override fun onDetachedFromWindow() {
    iconLoadJob?.cancel()
    super.onDetachedFromWindow()
  }

  override fun setSelected(selected: Boolean) {
    super.setSelected(selected)
    // Reports the new state together with the bound tag's parentTagId.
    listener?.onSelectChanged(this.shopSearchTag.parentTagId, this.shopSearchTag, selected)
    if (selected) {
      val strokeColor = ResourcesCompat.getColor(cardView.context.resources, R.color.maShopSearchTagBorderColorSelected, null)
      cardView.strokeColor = strokeColor
      // The border width is in pixels: at density 2.625, 2 × 2.625 = 5.25 rounds up to 6 px
      // selected, and 1 × 2.625 rounds up to 3 px unselected.
      val borderWidth = ceil(2 * cardView.context.resources.displayMetrics.density).toInt()
      cardView.strokeWidth = borderWidth
      checkMark.visibility = VISIBLE

    } else {
      val strokeColor = ResourcesCompat.getColor(cardView.context.resources, R.color.maShopSearchTagBorderColorNotSelected, null)
      cardView.strokeColor = strokeColor
      val borderWidth = ceil(1 * cardView.context.resources.displayMetrics.density).toInt()
      cardView.strokeWidth = borderWidth
      // INVISIBLE keeps the check mark's space in the layout, unlike GONE used before the first
      // selection.
      checkMark.visibility = INVISIBLE
    }
  }

  private fun toggle() {
    isSelected = !isSelected
    if (this::shopSearchTag.isInitialized) {
      // The flag is written back into the same tag object the adapter holds in its list, so the
      // selection outlives recycling and clearSelect can reset it.
      shopSearchTag.selected = isSelected
    }
  }

  fun setShopSearchTag(tag: ShopSearchTagForView, imageLoader: ImageLoader) {
    this.shopSearchTag = tag
    this.isSelected = tag.selected
    this.searchTagNameView.text = shopSearchTag.tagName
    loadIcon(imageLoader)
  }

  private fun loadIcon(imageLoader: ImageLoader) {
    this.iconImageLoader = imageLoader
    // The coroutine reads shopSearchTag when it runs, so it uses whichever tag is bound at that
    // moment.
    this.iconLoadJob = this.loadImageScope.launch {
      var drawable: Drawable? = null
      if (shopSearchTag.imagePath != null) {
        val request = ImageRequest.Builder(context)
            .data(shopSearchTag.imagePath)
            .build()
        drawable = imageLoader.execute(request).drawable
      }
      // A null drawable, from a missing path or a request that yields no drawable, hides the icon.
      iconView.setImageDrawable(drawable)
      iconView.visibility = if (drawable != null) VISIBLE else GONE
    }
  }

  fun setOnTagSelectChangeListener(listener: OnTagSelectChangeListener?) {
    this.listener = listener
  }
}
