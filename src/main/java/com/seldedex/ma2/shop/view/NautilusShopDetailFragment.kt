/*
 * Shows one shop's details on a screen built from the view model's data. After the root view's
 * first layout with a nonzero size, the fragment converts its width to dp and collects the
 * shop-detail flow; each emission clears and rebuilds a vertical container in the order given by
 * NautilusShop.detailVisibleItems. The map item adds a lite-mode map fragment whose getMapAsync
 * callback returns to onMapReady, which places the marker and a touch overlay that sends
 * analytics. The favorite checkbox sends add or delete requests through the view model and is
 * disabled while a request is in flight. The request-result flow opens an error dialog, and
 * dismissing it closes the screen through onDismissDialog.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MarkerOptions
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.databinding.FragmentNautilusShopDetailBinding
import com.seldedex.ma2.shop.databinding.ViewShopDetailExternalLinkBinding
import com.seldedex.ma2.shop.databinding.ViewShopDetailImageContainerMultipleBinding
import com.seldedex.ma2.shop.databinding.ViewShopDetailImageContainerSingleBinding
import com.seldedex.ma2.shop.databinding.ViewShopDetailInformationBinding
import com.seldedex.ma2.shop.databinding.ViewShopDetailNameMultipleImageBinding
import com.seldedex.ma2.shop.databinding.ViewShopDetailNameSingleImageBinding
import com.seldedex.ma2.shop.databinding.ViewShopDetailTagContainerBinding
import com.seldedex.ma2.shop.viewmodel.ShopDetailViewModel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.browser.NautilusWebHelper
import com.seldedex.ma2.view.browser.URLBrowseType
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take

/**
 * Acts as the map-ready callback for each map fragment it creates and as the dismiss listener for
 * the error dialogs it shows, so both kinds of callback come back into this fragment.
 */
class NautilusShopDetailFragment : Fragment(),
    OnMapReadyCallback,
    NautilusShopDetailErrorDialogFragment.OnDismissListener {

    /**
     * Holds the binding only while the view exists: it is set in onCreateView and cleared in
     * onDestroyView. Collectors run in viewLifecycleOwner.lifecycleScope, so they are cancelled
     * with the view before the binding getter below would throw.
     */
    private var _binding: FragmentNautilusShopDetailBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so the fetched detail, loading state and favorite requests are
     * shared with that activity and survive a configuration change.
     */
    internal val viewModel: ShopDetailViewModel by activityViewModels()

    /**
     * Assigned only in the SHOP_MAP branch of showShopDetail. It is read by sendTapMapAppEvent,
     * which runs from onMapReady, and that callback is only registered in the same branch.
     */
    private lateinit var mapContainerLayout: FrameLayout
    /**
     * Reset to null on every rebuild so addShopMarker cannot draw on a map that belonged to an
     * earlier container.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Guards addShopMarker so the marker is added at most once per map, even if
     * onMapReady runs again.
     */
    private var dirMarkerAdded: Boolean = false
    /**
     * Created on first use by whichever image or tag builder runs first, then reused by every
     * later one.
     */
    private lateinit var imageLoader: ImageLoader

    internal var didViewShown: Boolean = false

    /**
     * Kept so that onResume can cancel the previous analytics collector before starting a new one,
     * leaving at most one active.
     */
    private var showStoreDetailJob: Job? = null
    /**
     * Kept so that each rebuilt favorite checkbox cancels the collector that belonged to the
     * previous checkbox.
     */
    private var sendingFavoriteJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root to the
        // container itself.
        _binding = FragmentNautilusShopDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.apply {
            title = NautilusShop.detailScreenTitle
            // The safe cast means a host that is not an AppCompatActivity gets a navigation icon
            // that does nothing.
            setNavigationOnClickListener {
                (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
            }

            (requireActivity() as? AppCompatActivity)?.run {
                setSupportActionBar(this@apply)
                // Up is shown when another task opened this screen, or when this task is the root
                // and the back stack holds entries; it is hidden only for a root task with an
                // empty back stack.
                if (isTaskRoot) {
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        // backスタック有の場合、自動表示になるため
                        supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    } else {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    }
                } else {
                    // Detailがアプリの起動タスク以外で表示されている場合
                    // 暗黙的表示された場合戻る用
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                }
            }
        }

        // Only a missing arguments bundle throws. A bundle without the key gives Bundle.getInt's
        // default of 0, which is then fetched as the shop id.
        val shopId = this.arguments?.getInt(ARG_SHOP_ID) ?: throw IllegalArgumentException("shopId is null")

        binding.root.run {
            // Waits for a layout pass with a nonzero size, then removes itself so the body runs
            // once. Shop rendering starts only after this point, because the map zoom and the tag
            // grid both need the width in dp.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    if (this@run.measuredWidth > 0 && this@run.measuredHeight > 0) {
                        this@run.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // The cast requires the root layout to be a LinearLayout. Example: a width
                        // of 1080 px at density 3.0 gives 360 dp.
                        val viewWidthPx = (this@run as LinearLayout).width
                        val viewWidthDp = viewWidthPx / this@run.resources.displayMetrics.density

                        // Each non-null emission rebuilds the whole container; a null pair leaves
                        // the current views in place.
                        viewModel.shopDetail
                            .onEach { pair ->
                                val (shopForView, shopSearchTagList) = pair ?: return@onEach
                                showShopDetail(shopForView, shopSearchTagList, viewWidthDp)
                            }
                            .launchIn(viewLifecycleOwner.lifecycleScope)
                    }
                }
            })
        }

        // A false result shows the load-error dialog. A true result with no detail shows the
        // no-content dialog. A null result shows nothing. Both dialogs share one tag, and both
        // report their dismissal to onDismissDialog.
        viewModel.requestResult
            .onEach { requestResult ->
                Plank.debug("requestSucceeded:$requestResult")
                if (requestResult?.result == false) {
                    // エラー表示
                    val dialog = NautilusShopDetailErrorDialogFragment.newInstance(
                        title = NautilusShop.config.detailErrorDialogTitle,
                        message = NautilusShop.config.detailErrorDialogLoadErrorMessage,
                        closeButtonText = NautilusShop.config.detailErrorDialogCloseButtonText
                    )
                    dialog.onDismissListener = this
                    dialog.show(parentFragmentManager, TAG_SHOW_SHOP_ERROR)
                } else if (requestResult?.result == true && viewModel.shopDetail.value == null) {
                    // データ0件表示
                    val dialog = NautilusShopDetailErrorDialogFragment.newInstance(
                        title = NautilusShop.config.detailErrorDialogTitle,
                        message = NautilusShop.config.detailErrorDialogNoContentMessage,
                        closeButtonText = NautilusShop.config.detailErrorDialogCloseButtonText
                    )
                    dialog.onDismissListener = this
                    dialog.show(parentFragmentManager, TAG_SHOW_SHOP_ERROR)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Only the visibility of the loading overlay follows this flow; the rest of the content is
        // left as it is.
        viewModel.loading
            .onEach { loading ->
                Plank.debug("loading:$loading")
                binding.loadingView.visibility = if (loading) View.VISIBLE else View.GONE
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Fetch
        viewModel.fetchShopDetail(shopId)
    }

    /**
     * Each resume starts a new collector on the view lifecycle scope. It sends a ShowStoreDetail
     * event for the detail delivered to it, then again for each later non-null emission until the
     * next resume or until the view is destroyed.
     */
    override fun onResume() {
        super.onResume()

        showStoreDetailJob?.cancel()
        showStoreDetailJob = viewModel.shopDetail
            .onEach { pair ->
                val shopForView = pair?.first ?: return@onEach
                // Analytics
                NautilusAnalytics.sendEvent(
                    NautilusBasicAnalyticsEvent.ShowStoreDetail(shopForView.shopId, shopForView.shopName)
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The map must be stored before addShopMarker runs, because that method returns early while
     * googleMap is null. The overlay is added last, on top of the map's container.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        addShopMarker()
        sendTapMapAppEvent()
    }

    /**
     * Clearing the container first keeps repeated emissions from stacking duplicate sections. A
     * continue skips only the current item. Most text items add a divider above themselves, so a
     * skipped item leaves no stray divider.
     */
    internal fun showShopDetail(
        shopForView: ShopForView,
        shopSearchTagList: List<ShopSearchTagForView>,
        viewWidthDp: Float
    ) {
        binding.shopContainer.removeAllViews()

        for (item in NautilusShop.detailVisibleItems) {
            when (item) {
                ShopDetailItem.SHOP_MAP -> {
                    // A new container with a freshly generated id is made on each rebuild, so the
                    // replace below targets a view that exists in the current hierarchy.
                    mapContainerLayout = FrameLayout(requireActivity())
                    binding.shopContainer.addView(mapContainerLayout)
                    val lp = mapContainerLayout.layoutParams
                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT
                    // The height is 8/15 of the container width in pixels, for example 1080 px
                    // gives 576 px.
                    lp.height = binding.shopContainer.width * 8 / 15
                    mapContainerLayout.layoutParams = lp
                    mapContainerLayout.id = View.generateViewId()
                    mapContainerLayout.tag = FRAGMENT_DATA_TAG_MAP_CONTAINER
                    googleMap = null
                    // Cleared together with googleMap so the map created by this rebuild gets its
                    // own marker.
                    dirMarkerAdded = false

                    // 詳細地図表示
                    val zoomLevel = GoogleMapUtil.calculateZoomLevel(
                        viewWidthDp,
                        shopForView.shopLatLng.latitude,
                        NautilusShop.detailMapRadius
                    )
                    val googleMapOptions = GoogleMapOptions()

                    var cameraPosition: CameraPosition? = null
                    // If building the camera fails, the error is logged and the map is created
                    // without a preset camera position.
                    try {
                        cameraPosition = CameraPosition(shopForView.shopLatLng, zoomLevel, 0f, 0f)
                    } catch (t: Throwable) {
                        // 想定外のエラー
                        Plank.e(t, "cameraPosition failed t=$t")
                    }

                    // Lite mode shows a static map with every gesture turned off, so the touch
                    // overlay added later sees taps without the map panning. The map toolbar is
                    // left on.
                    googleMapOptions
                        .mapType(GoogleMap.MAP_TYPE_NORMAL)
                        .compassEnabled(false)
                        .rotateGesturesEnabled(false)
                        .scrollGesturesEnabled(false)
                        .tiltGesturesEnabled(false)
                        .zoomControlsEnabled(false)
                        .zoomGesturesEnabled(false)
                        .liteMode(true)
                        .mapToolbarEnabled(true)

                    cameraPosition?.let {
                        googleMapOptions.camera(it)
                    }

                    val supportMapFragment = SupportMapFragment.newInstance(googleMapOptions)
                    val transaction = childFragmentManager.beginTransaction()
                    // Map fragments left by earlier rebuilds are removed in the same transaction
                    // that adds the new one, so only one map fragment stays attached.
                    childFragmentManager.fragments.filterIsInstance<SupportMapFragment>().forEach { transaction.remove(it) }
                    transaction
                        .replace(mapContainerLayout.id, supportMapFragment)
                        .commit()

                    // The callback arrives later in onMapReady. Until then googleMap stays null
                    // and no marker is drawn.
                    supportMapFragment.getMapAsync(this)
                }
                ShopDetailItem.SHOP_NAME -> {
                    // The layout depends on the image count after null paths are dropped. With
                    // exactly one image, the address appears in the image block, so the name
                    // layout omits it. With zero, null or several images, the name layout shows
                    // the address itself.
                    val shopNameView = if (getImagePathList(shopForView)?.size == 1) {
                        createShopNameViewForSingleImage(
                            shopForView.shopName,
                            shopForView.flagFavorite
                        )
                    } else {
                        createShopNameViewForMultipleImage(
                            shopForView.shopName,
                            shopForView.address,
                            shopForView.flagFavorite
                        )
                    }
                    binding.shopContainer.addView(shopNameView)
                }
                ShopDetailItem.SHOP_IMAGE -> {
                    // A null or empty image list adds nothing for this item, not even a divider.
                    val imagePathList = getImagePathList(shopForView) ?: continue
                    if (imagePathList.isEmpty()) continue

                    val view: View = if (imagePathList.size == 1) {
                        createShopSingleImageView(imagePathList.first(), shopForView.address)
                    } else {
                        createShopMultipleImageView(imagePathList)
                    }

                    binding.shopContainer.addView(view)
                }
                ShopDetailItem.SHOP_LINK -> {
                    // Links without a sortNo sort as 0. sortedWith is stable, so links with equal
                    // keys keep their original order. Example: sortNo 3, null, 1 gives the order
                    // null(0), 1, 3.
                    val externalLinkList = shopForView.shopExternalLinkList?.sortedWith(
                        Comparator { o1, o2 ->
                            compareValues(o1.sortNo ?: 0, o2.sortNo ?: 0)
                        }
                    )
                    if (externalLinkList.isNullOrEmpty()) continue
                    // The divider goes above the whole link group, not above each link.
                    addDividerView()
                    addShopExternalLinkViewGroup(externalLinkList, shopForView)
                }
                // This branch and the text branches after it share one pattern: a header from
                // NautilusShop config, a value from the shop, a skip when the value is null or
                // blank, and otherwise a divider followed by a title/content row.
                ShopDetailItem.BUSINESS_HOUR -> {
                    val title = NautilusShop.detailBusinessHourHeaderText
                    val content = shopForView.openTime
                    if (content.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, content))
                }
                ShopDetailItem.HOLIDAY -> {
                    val title = NautilusShop.detailHolidayHeaderText
                    val content = shopForView.holiday
                    if (content.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, content))
                }
                ShopDetailItem.BUDGET_FOR_DAYTIME -> {
                    val title = NautilusShop.detailAverageBudgetForDaytimeHeaderText
                    val content = shopForView.averageBudget1
                    if (content.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, content))
                }
                ShopDetailItem.BUDGET_FOR_NIGHTTIME -> {
                    val title = NautilusShop.detailAverageBudgetForNighttimeHeaderText
                    val content = shopForView.averageBudget2
                    if (content.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, content))
                }
                ShopDetailItem.AVERAGE_BUDGET -> {
                    val title = NautilusShop.detailAverageBudgetHeaderText
                    val content = shopForView.averageBudgetDisplay
                    if (content.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, content))
                }
                ShopDetailItem.APPEAL -> {
                    val title = NautilusShop.detailShopAppealHeaderText
                    val content = shopForView.shopAppeal
                    if (content.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, content))
                }
                ShopDetailItem.ADS_MESSAGE -> {
                    val title = NautilusShop.detailShopAdsMessageHeaderText
                    val content = shopForView.copy
                    if (content.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, content))
                }
                ShopDetailItem.SHOP_ADDRESS -> {
                    val title = NautilusShop.detailShopAddressHeaderText
                    val address = shopForView.address
                    if (address.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, address))
                }
                ShopDetailItem.SHOP_TEL -> {
                    val title = NautilusShop.detailShopTelephoneHeaderText
                    val tel = shopForView.tel
                    if (tel.isNullOrBlank()) continue
                    // This row uses the telephone builder so the number becomes tappable and sends
                    // analytics.
                    addShopDetailItemViewWithUpperDivider(createShopTelephoneView(title, tel, shopForView))
                }
                ShopDetailItem.BUSINESS_NAME -> {
                    val title = NautilusShop.detailShopBusinessHeaderText
                    val businessName = shopForView.businessName
                    if (businessName.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, businessName))
                }
                ShopDetailItem.ACCESS -> {
                    val title = NautilusShop.detailShopAccessHeaderText
                    val mobileAccess = shopForView.mobileAccess
                    if (mobileAccess.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, mobileAccess))
                }
                ShopDetailItem.EMERGENCY_NOTIFICATION -> {
                    val title = NautilusShop.detailShopEmergencyNotificationHeaderText
                    val emergencyNotification = shopForView.emergencyNotification
                    if (emergencyNotification.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(
                        createShopDetailInformationView(title, emergencyNotification)
                    )
                }
                ShopDetailItem.DISTANCE -> {
                    val title = NautilusShop.detailShopDistanceHeaderText
                    // A null distance, or one whose formatted text is blank, skips the row.
                    val content = shopForView.distance?.let {
                        NautilusShopTextUtil.formatDistance(it)
                    }
                    if (content.isNullOrBlank()) continue
                    addShopDetailItemViewWithUpperDivider(createShopDetailInformationView(title, content))
                }
                ShopDetailItem.SHOP_TAGS -> {
                    // Groups the shop's tags under their parent tags. Example: the shop lists ids
                    // [5, 6]; tag 5 and tag 6 both have parent 1; tag 1 has parent 1. The parents
                    // become [tag 1], and its children are [5, 6] sorted by sortNo. One grid view
                    // is added per parent, with no divider.
                    val shopSearchTagIdList = shopForView.shopSearchTagIdList ?: continue

                    // Ids that do not appear in shopSearchTagList are dropped here without notice.
                    val shopSearchTags = shopSearchTagIdList.mapNotNull { searchTagId ->
                        shopSearchTagList.find { it.tagId == searchTagId }
                    }
                    // A parent is kept only if it is itself present in shopSearchTagList. Parents
                    // are ordered by sortNo.
                    val parentsTags = shopSearchTags.map { it.parentTagId }
                        .distinct()
                        .mapNotNull { id -> shopSearchTagList.find { it.tagId == id } }
                        .sortedBy { it.sortNo }

                    for (parentTag in parentsTags) {
                        // A child must be one of the shop's ids and must not be its own parent, so
                        // a self-parented root tag listed on the shop never shows as a child.
                        val children = shopSearchTagList.filter { tag ->
                            shopSearchTagIdList.contains(tag.tagId) &&
                                    tag.tagId != tag.parentTagId &&
                                    tag.parentTagId == parentTag.tagId
                        }
                            .sortedBy { it.sortNo }

                        if (children.isEmpty()) continue
                        val view = createShopDetailTagView(parentTag, children, viewWidthDp)
                        binding.shopContainer.addView(view)
                    }
                }
            }
        }
    }

    /**
     * 前のViewとの間に区切り線をセットし、Viewを追加する
     */
    private fun addShopDetailItemViewWithUpperDivider(view: View) {
        // Every row built this way is preceded by a divider, including the first row after the
        // name or image block.
        addDividerView()
        binding.shopContainer.addView(view)
    }

    private fun addDividerView() {
        // The divider is a full-width strip whose height and color come from resources.
        binding.shopContainer.addView(
            FrameLayout(requireContext()).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.ma_shop_detail_divider_height)
                )
                setBackgroundResource(R.color.maShopDetailDividerColor)
            }
        )
    }

    /**
     * The address line is hidden only when the address is null; an empty string still leaves the
     * line visible. The horizontal list holds just the single image path.
     */
    private fun createShopSingleImageView(imagePath: String, address: String?): View {
        if (!::imageLoader.isInitialized) {
            imageLoader = ImagingUtil.getImageLoader(requireContext())
        }

        val binding = ViewShopDetailImageContainerSingleBinding.inflate(
            layoutInflater, binding.shopContainer, false
        )

        if (address != null) {
            binding.addressText.run {
                visibility = View.VISIBLE
                text = address
            }
        } else {
            binding.addressText.visibility = View.GONE
        }

        binding.recycler.run {
            adapter = NautilusShopDetailSingleImageListAdapter(imageLoader, imagePath)
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }

        return binding.root
    }

    private fun createShopMultipleImageView(imagePathList: List<String>): View {
        if (!::imageLoader.isInitialized) {
            imageLoader = ImagingUtil.getImageLoader(requireContext())
        }

        val binding = ViewShopDetailImageContainerMultipleBinding.inflate(
            layoutInflater, binding.shopContainer, false
        )

        binding.recycler.run {
            // All sorted paths go into one horizontally scrolling list.
            adapter = NautilusShopDetailMultipleImageListAdapter(imageLoader, imagePathList)
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }

        return binding.root
    }

    /**
     * Each rebuild passes a new checkbox here, so the sending-state collector is moved to the
     * newest checkbox.
     */
    private fun prepareFavoriteCheckbox(
        checkBox: CheckBox,
        initialFavoriteState: Boolean?
    ) {
        // The checked and unchecked images are built from resource names, with drawable ids passed
        // alongside them.
        checkBox.run {
            // button画像設定
            buttonDrawable = ImagingUtil.createCheckboxStateListDrawable(
                context,
                R.drawable::class.java,
                BUTTON_RESOURCE_NAME_CHECKED,
                R.drawable.ma_shop_detail_remove_favorite_button,
                BUTTON_RESOURCE_NAME_UNCHECKED,
                R.drawable.ma_shop_detail_add_favorite_button
            )

            // 初期値
            val favoriteFlag = initialFavoriteState ?: false
            // The initial state is set before the change listener is attached, so showing a shop
            // never sends an add or delete request. A null flag displays as not a favorite.
            isChecked = favoriteFlag

            // 送信中処理
            sendingFavoriteJob?.cancel()
            // Keeps the user from toggling again while an add or delete request is still being
            // sent.
            sendingFavoriteJob = viewModel.sendingFavoriteRequest
                .onEach { sending ->
                    isEnabled = !sending
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)

            // タップリスナ
            setOnCheckedChangeListener { _, isChecked ->
                // Analytics
                sendTapFavoriteStoreActionEvent(isChecked)

                // A check sends an add request and an uncheck sends a delete request. The
                // analytics event is sent first, using the new state.
                if (isChecked) {
                    viewModel.sendAddFavoriteShopRequest()
                } else {
                    viewModel.sendDeleteFavoriteShopRequest()
                }
            }
        }
    }

    /**
     * お気に入りタップアクションのAnalyticsイベント送信
     * @param newState お気に入り更新後の状態
     */
    private fun sendTapFavoriteStoreActionEvent(newState: Boolean) {
        // take(1) reads the detail once and completes, so each tap sends at most one event. A null
        // detail sends nothing.
        viewModel.shopDetail.take(1)
            .onEach { pair ->
                val shopForView = pair?.first ?: return@onEach
                // Analytics:Add / Delete
                val event = if (newState) {
                    NautilusBasicAnalyticsEvent.TapStoreFavoriteAdd(shopForView.shopId, shopForView.shopName)
                } else {
                    NautilusBasicAnalyticsEvent.TapStoreFavoriteDelete(shopForView.shopId, shopForView.shopName)
                }
                NautilusAnalytics.sendEvent(event)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * マップピンの追加を行う
     */
    internal fun addShopMarker() {
        // All three guards return without setting the flag. A call made before both the detail and
        // the map are available therefore leaves the marker still pending.
        if (dirMarkerAdded) return
        val shopForView = viewModel.shopDetail.value?.first ?: return
        val googleMap = this.googleMap ?: return
        Plank.debug("addShopMarker")
        // マーカーの追加
        googleMap
            .addMarker(
                MarkerOptions()
                    .position(shopForView.shopLatLng)
                    .icon(createShopPinImageBitmapDescriptor(shopForView))
            )
        // The flag is set only after addMarker has been called.
        dirMarkerAdded = true
    }

    /**
     * Returns null when the shop has no image list. Images are ordered by sortNo, with null
     * treated as 0, and images without a path are dropped. Example: sortNo 2, null, 1 with paths
     * a, b, c gives [b, c, a].
     */
    private fun getImagePathList(shopForView: ShopForView): List<String>? {
        return shopForView.shopImageList
            ?.sortedWith(
                Comparator { o1, o2 ->
                    compareValues(o1.sortNo ?: 0, o2.sortNo ?: 0)
                }
            )?.mapNotNull {
                it.imagePath
            }
    }

    private fun createShopNameViewForSingleImage(
        shopName: String?,
        favoriteShop: Boolean?
    ): View {
        val binding = ViewShopDetailNameSingleImageBinding.inflate(
            layoutInflater, binding.shopContainer, false
        )

        // A null name hides the text view; an empty name keeps it visible but blank.
        binding.textViewShopName.run {
            if (shopName != null) {
                text = shopName
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        binding.checkboxFavorite.run {
            prepareFavoriteCheckbox(this, favoriteShop)
        }

        return binding.root
    }

    private fun createShopNameViewForMultipleImage(
        shopName: String?,
        shopAddress: String?,
        favoriteShop: Boolean?
    ): View {
        val binding = ViewShopDetailNameMultipleImageBinding.inflate(
            layoutInflater, binding.shopContainer, false
        )

        binding.textViewShopName.run {
            if (shopName != null) {
                text = shopName
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // The address is shown here only in the layout used when the image block does not already
        // show it.
        binding.textViewShopAddress.run {
            if (shopAddress != null) {
                text = shopAddress
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        binding.checkboxFavorite.run {
            prepareFavoriteCheckbox(this, favoriteShop)
        }

        return binding.root
    }

    /**
     * Used for plain rows; a null title or content sets empty text.
     */
    private fun createShopDetailInformationView(title: String?, content: String?): View {
        val binding = ViewShopDetailInformationBinding.inflate(
            layoutInflater, binding.shopContainer, false
        )

        binding.textViewTitle.text = title
        binding.textViewContent.text = content

        return binding.root
    }

    /**
     * The span count is ceil((width dp − 32) / 84), from a 16 dp padding on each side and an 80 dp
     * child plus 4 dp. Example: 360 dp gives ceil(328 / 84) = ceil(3.90) = 4 columns, and 411 dp
     * gives ceil(4.51) = 5.
     */
    private fun createShopDetailTagView(
        parent: ShopSearchTagForView,
        children: List<ShopSearchTagForView>,
        viewWidthDp: Float
    ): View {
        Plank.debug("createShopDetailTagView parent:$parent children:$children")

        if (!::imageLoader.isInitialized) {
            imageLoader = ImagingUtil.getImageLoader(requireContext())
        }

        val binding = ViewShopDetailTagContainerBinding.inflate(
            layoutInflater, binding.shopContainer, false
        )

        binding.textViewTitle.text = parent.tagName

        binding.recycler.run {
            adapter = NautilusShopDetailTagListAdapter(imageLoader, children)

            val horizontalPadding = 16
            val childWidth = 80
            val spanCount = ceil((viewWidthDp - horizontalPadding * 2).toDouble() / (childWidth + 4)).toInt()
            layoutManager = GridLayoutManager(requireContext(), spanCount)
        }

        return binding.root
    }

    /**
     * Launches the intent it is given unchanged; a null input throws at the !! in createIntent.
     * The returned result is discarded, so callers learn only that the launched activity has
     * returned.
     */
    class ShopDetailResultContract : ActivityResultContract<Intent?, Unit>() {

        override fun createIntent(context: Context, input: Intent?): Intent {
            return input!!
        }

        override fun parseResult(resultCode: Int, intent: Intent?) {

        }

    }

    private fun createShopTelephoneView(
        title: String?,
        content: String?,
        shopForView: ShopForView
    ): View {
        val binding = ViewShopDetailInformationBinding.inflate(
            layoutInflater, binding.shopContainer, false
        )

        binding.textViewTitle.text = title
        binding.textViewContent.run {
            text = content
            // Linkify turns any phone numbers found in the text into links that
            // TelLinkMovementMethod handles.
            Linkify.addLinks(this, Linkify.PHONE_NUMBERS)
            // TelLinkMovementMethod is a single shared object. Setting its listener replaces the
            // one from any earlier build, so a tap reports the shop from the most recent rebuild.
            TelLinkMovementMethod.onTelTextLinkClickListener = (object : OnTelTextLinkClickListener {

                override fun onLinkClicked() {
                    // Analytics
                    NautilusAnalytics.sendEvent(
                        NautilusBasicAnalyticsEvent.TapStoreTelNumber(
                            shopForView.shopId,
                            shopForView.shopName
                        )
                    )
                }
            })
            movementMethod = TelLinkMovementMethod
        }

        return binding.root
    }

    private fun addShopExternalLinkViewGroup(
        externalLinkList: List<ShopExternalLinkForView>?,
        shopForView: ShopForView
    ) {
        if (externalLinkList.isNullOrEmpty()) return
        binding.shopContainer.addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // With one link, it gets the larger padding both above and below. With several,
                // the first gets it above and the last gets it below, while the middle links keep
                // their layout padding. Example with three links: index 0 gets the top, index 2
                // gets the bottom, and index 1 is left unchanged.
                externalLinkList.forEachIndexed { index, shopExternalLinkForView ->
                    val view = createShopExternalLinkView(shopExternalLinkForView, shopForView).apply {
                        val maxPadding = resources.getDimensionPixelSize(
                            R.dimen.ma_shop_detail_external_link_max_padding)
                        if (externalLinkList.size == 1) {
                            setPadding(paddingLeft, maxPadding, paddingRight, maxPadding)
                        } else if (index == 0) {
                            setPadding(paddingLeft, maxPadding, paddingRight, paddingBottom)
                        } else if (index == externalLinkList.lastIndex) {
                            setPadding(paddingLeft, paddingTop, paddingRight, maxPadding)
                        }
                    }
                    addView(view)
                }
            }
        )
    }

    private fun createShopExternalLinkView(
        shopExternalLinkForView: ShopExternalLinkForView,
        shopForView: ShopForView
    ): View {
        val binding = ViewShopDetailExternalLinkBinding.inflate(
            layoutInflater, binding.shopContainer, false
        )

        binding.buttonExternalLink.run {
            text = shopExternalLinkForView.linkText

            // A link without a url still shows its text but has no click action. When a url
            // exists, the analytics event is sent before the url opens in a Custom Tab.
            shopExternalLinkForView.url?.let { url ->
                setOnClickListener {
                    // Analytics StoreWeb
                    NautilusAnalytics.sendEvent(
                        NautilusBasicAnalyticsEvent.TapStoreWeb(
                            shopForView.shopId,
                            shopForView.shopName,
                            shopExternalLinkForView.linkText,
                            url
                        )
                    )
                    NautilusWebHelper.launchUrl(
                        requireActivity(),
                        Uri.parse(url),
                        URLBrowseType.CHROME_CUSTOM_TABS
                    )
                }
            }
        }

        return binding.root
    }

    private fun String?.ifNullOrBlank(f: () -> String): String? {
        return if (this.isNullOrBlank()) {
            f()
        } else {
            this
        }
    }

    private fun sendTapMapAppEvent() {
        // A full-size transparent layer is added to the current map container as a later child, so
        // it draws above the views already inside it.
        val mapAppForegroundLayout = FrameLayout(requireActivity())
        mapContainerLayout.addView(mapAppForegroundLayout)
        val lp = mapAppForegroundLayout.layoutParams
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT
        mapAppForegroundLayout.layoutParams = lp
        mapAppForegroundLayout.setOnTouchListener { v, event ->
            // one event per tap: a gesture begins with ACTION_DOWN
            if (event.action == MotionEvent.ACTION_DOWN) viewModel.shopDetail.take(1).onEach { pair ->
                val shopForView = pair?.first ?: return@onEach
                // Analytics:TapMapApp
                NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapMapApp(shopForView.shopId, shopForView.shopName))
            }.launchIn(viewLifecycleOwner.lifecycleScope)
            // Returning false leaves the touch unconsumed. Because ACTION_DOWN is not consumed,
            // the rest of that gesture never reaches this listener.
            return@setOnTouchListener false
        }
    }

    override fun onDismissDialog() {
        val activity = requireActivity()
        // When this fragment is hosted by a detail activity, the activity is closed; otherwise only
        // this entry is popped.
        if (activity is NautilusShopDetailActivityInterface) {
            activity.finish()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    companion object {

        /**
         * Both error dialogs are shown under this one tag.
         */
        private const val TAG_SHOW_SHOP_ERROR = "FETCH_SHOP_ERROR"
        private const val ARG_SHOP_ID = "shopId"
        const val FRAGMENT_DATA_TAG_MAP_CONTAINER = "mapContainer"
        /**
         * These names are passed to the drawable builder together with the matching drawable ids.
         */
        const val BUTTON_RESOURCE_NAME_CHECKED = "ma_shop_detail_remove_favorite_button"
        const val BUTTON_RESOURCE_NAME_UNCHECKED = "ma_shop_detail_add_favorite_button"

        /**
         * The shop id is put in the arguments under ARG_SHOP_ID, where onViewCreated reads it back
         * before fetching.
         */
        @JvmStatic
        fun newInstance(shopId: Int) =
            NautilusShopDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SHOP_ID, shopId)
                }
            }
    }
}
