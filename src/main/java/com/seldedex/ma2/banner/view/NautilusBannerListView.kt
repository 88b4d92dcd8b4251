package com.seldedex.ma2.banner.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import coil.request.ImageRequest
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.banner.Banner
import com.seldedex.ma2.banner.BannerActionType
import com.seldedex.ma2.banner.NautilusBanner
import com.seldedex.ma2.banner.api.BannerActionLog
import com.seldedex.ma2.banner.databinding.ViewBannerItemBinding
import com.seldedex.ma2.banner.databinding.ViewBannerListBinding
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NautilusBannerListView : AbstractNautilusBannerView {
  // ViewBinding
  private val binding = ViewBannerListBinding.inflate(LayoutInflater.from(context), this, true)

  constructor(context: Context) : this(context, null, 0)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  )

  /**
   * Loads the banners of the category and adds one list item per loaded image. If an image
   * can't be loaded, a placeholder item is added only when the config asks for it.
   */
  override fun initialize() {
    // Catches failures from loading the banner list or its images, so listeners get
    // onFailBannerLoad instead of onFinishBannerLoad and no items are added.
    val handler = CoroutineExceptionHandler { _, _ ->
      Plank.w("Failed to load nautilus banner.")
      eventListener?.onFailBannerLoad()
    }
    CoroutineScope(Job() + Dispatchers.Main).launch(handler) {
      eventListener?.onStartBannerLoad()

      val bannerList = NautilusBanner.getBannerList(category?.categoryId).toMutableList()
      val bannerImageList = mutableListOf<Drawable?>()
      for (banner in bannerList.toList()) {
        val imagePath = banner.imagePath
        // A missing image path and a failed load are handled alike: a null placeholder is added
        // only when the config allows it; otherwise the banner is left out, so the images and the
        // taps stay with their own banners.
        imagePath?.let {
          (ImagingUtil.getImageLoader(context).execute(ImageRequest.Builder(binding.root.context).data(it).build()).drawable)?.also { drawable ->
            bannerImageList.add(drawable)
          } ?: run { if (config.listShowPlaceholderImageIfNoBanners) bannerImageList.add(null) else bannerList.remove(banner) }
        } ?: run { if (config.listShowPlaceholderImageIfNoBanners) bannerImageList.add(null) else bannerList.remove(banner) }
      }

      eventListener?.onFinishBannerLoad()

      // Logs a display for every banner in the list, including those shown as a placeholder.
      logActionBannerForDisplay(bannerList)

      for ((index, item) in bannerImageList.withIndex()) {
        // Not attached here because the item is added to binding.list below.
        val bannerBinding = ViewBannerItemBinding.inflate(
          LayoutInflater.from(context),
          this@NautilusBannerListView,
          false
        )

        bannerBinding.itemImage.run {
          // A null entry is a placeholder and shows config.noImageDrawable.
          item?.apply(::setImageDrawable)
              ?: setImageResource(config.noImageDrawable)

          // Converts the configured spacing from dp to pixels, e.g. 8 at density 2.0 gives 16,
          // with fractions dropped.
          val defaultSpacing =
            (config.listDefaultSpacing * context.resources.displayMetrics.density).toInt()
          // Only the last item has no bottom padding, so the spacing falls between items and not
          // below the list.
          if (index == bannerImageList.lastIndex) setPadding(0, 0, 0, 0)
          else setPadding(0, 0, 0, defaultSpacing)
        }

        bannerBinding.constraint.run {
          setOnClickListener {
            onItemClickFromLinkType(
              NautilusBasicAnalyticsEvent.BannerDisplayedType.LIST,
              index,
              bannerList[index]
            )
          }
          binding.list.addView(this)
        }
      }
    }
  }

  private fun logActionBannerForDisplay(bannerList: List<Banner>) {
    val bannerActionLogList = mutableListOf<BannerActionLog>()
    bannerList.forEach {
      val location = NautilusBanner.latestLocation
      bannerActionLogList.add(
        BannerActionLog(
          bannerId = it.bannerId,
          timestamp = DatetimeProvider.now(),
          actionType = BannerActionType.DISPLAY.typeValue,
          latitude = location?.latitude.toLocationString(),
          longitude = location?.longitude.toLocationString()
        )
      )
    }
    // Uses its own scope and handler, so a logging failure neither reports a banner load failure
    // nor holds up adding the list items.
    CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, _ ->
      Plank.w("Failed to log banner display actions.")
    }) {
      NautilusBanner.logActionBanner(bannerActionLogList)
    }
  }
}
