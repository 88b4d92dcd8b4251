/*
 * Implements a shop search screen that shows shops as markers on a Google map, placed in a child
 * SupportMapFragment, with a result list fragment inside a bottom sheet. The search word and the
 * tag and prefecture selection come from other activities started through ActivityResultRegistry
 * launchers. Their results are handed to the activity-scoped ShopListViewModel, whose shopList
 * flow redraws the markers and fills the info window adapter. When the camera comes to rest,
 * onCameraIdle sends the view model the map centre and a radius in metres, but only once
 * allowShopListUpdate has been set by onMapReady or by the location request. The bottom sheet's
 * state drives the list, button and fab visibility, the map's bottom padding and the swipe
 * analytics, and its expandedOffset follows the height of the toolbar plus the search condition
 * bar.
 */
package com.seldedex.ma2.shop.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.config.NautilusShopConfig
import com.seldedex.ma2.shop.databinding.FragmentNautilusShopSearchBinding
import com.seldedex.ma2.shop.viewmodel.ShopListViewModel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.geo.NautilusPrefectureCode
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * マップによる店舗検索画面
 *
 * ## 使い方
 *
 * ### 静的メソッドの[newInstance]でフラグメントを生成します。
 * ###
 * ### NautilusShopSearchTagActivityIntentCreator
 * ### NautilusShopSearchWordActivityIntentCreator
 * ### NautilusShopDetailActivityIntentCreator
 * ###
 * ### これらのインターフェースが親Fragmentまたは親ActivityでImplementされている必要があります。
 */
class NautilusShopSearchViewFragment : Fragment(),
    GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener, OnMapReadyCallback {
    /**
     * Set in onCreateView and cleared in onDestroyView, so reading binding outside that span
     * throws a NullPointerException through the !! below.
     */
    private var _binding: FragmentNautilusShopSearchBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so this instance outlives this fragment's view and is shared
     * with any fragment of the same activity that asks for it.
     */
    private val viewModel: ShopListViewModel by activityViewModels()

    private lateinit var searchConditionListAdapter: NautilusShopSearchConditionListAdapter

    /**
     * Rebuilt in place by showSearchConditionView, which then calls notifyDataSetChanged on the
     * adapter that was built with this same list instance.
     */
    private val searchConditionList = arrayListOf<String>()

    private val config: NautilusShopConfig
        get() = NautilusShop.config

    /**
     * Stays null until onMapReady, which is why every map access in this class goes through a null
     * check.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Holds a copy of the latest viewModel.shopList value; onInfoWindowClick finds the tapped shop
     * here by comparing the marker position with shopLatLng.
     */
    private val shopList = arrayListOf<ShopForView>()
    /**
     * Keeps the markers added for shopList so that each new shop list can remove them before
     * drawing new ones.
     */
    private val markerList = arrayListOf<Marker>()

    private lateinit var infoWindowAdapter: NautilusShopInfoWindowAdapter

    /**
     * Caches the screen's short side in dp; getShortSizeWidthDp fills it on first use and never
     * recomputes it.
     */
    private var _displayWidthDp: Float? = null

    /**
     * Gates the shop query in onCameraIdle; nothing in this class sets it back to false once it is
     * true.
     */
    private var allowShopListUpdate = false

    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    /**
     * The value -1 means no state has been recorded yet; only the HALF_EXPANDED and COLLAPSED
     * branches write it, so that padding and analytics run once per change into those states.
     */
    private var behaviorState = -1

    private var cameraMoveStartReason: Int? = null

    /**
     * Set by the show-list button and read and reset by sendSwipeStoreListEvent, so the next sheet
     * event is tagged LINK_TAP instead of SWIPE.
     */
    private var isClickedShowListButton = false

    /**
     * Created in onViewCreated; the launchers it holds exist only after its onCreate has run.
     */
    private lateinit var observer: ShopSearchViewFragmentLifecycleObserver

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentNautilusShopSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * ActivityForResult用のインナークラスです。
     * @param registry [ActivityResultRegistry]のインスタンス
     */
    private inner class ShopSearchViewFragmentLifecycleObserver(private val registry: ActivityResultRegistry) : DefaultLifecycleObserver {
        /**
         * Both launchers are assigned in onCreate; calling launch before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var startShopSearchTagActivityForResult: ActivityResultLauncher<Intent?>
        lateinit var startShopSearchWordActivityForResult: ActivityResultLauncher<Intent?>
        /**
         * Registering with a LifecycleOwner has to happen before that owner reaches STARTED, which
         * holds because the observer is added from onViewCreated.
         */
        override fun onCreate(owner: LifecycleOwner) {
            // for search word
            startShopSearchWordActivityForResult = registry.register(
                "shopSearchWord",
                owner,
                NautilusShopSearchWordFragment.ShopSearchWordResultContract()
            ) { result: String? ->
                Plank.d()
                // The result may be null; it fills the edit text and is then passed on, just as
                // the clear icon passes null.
                binding.textInputEditSearch.setText(result)
                Plank.d()
                viewModel.updateShopListByNewSearchWord(result)
            }
            // for tag
            startShopSearchTagActivityForResult = registry.register(
                "shopSearchTag",
                owner,
                NautilusShopSearchTagFragment.ShopSearchTagResultContract()
            ) { result: NautilusShopSearchTagFragment.ShopSearchTagResult? ->
                Plank.d()
                // A null result becomes an empty map and list, so this path always gives the view
                // model non-null collections, whereas the clear button passes null for both.
                val tagIdMap = result?.tagMap ?: emptyMap()
                val prefCodeList = result?.prefCodeList ?: emptyList()
                Plank.d("updateShopListByNewTagsAndPrefectureCodes:startShopSearchTagActivityForResult tagIdMap:$tagIdMap prefCodeList:$prefCodeList")
                viewModel.updateShopListByNewTagsAndPrefectureCodes(tagIdMap, prefCodeList)
                // Rebuilds the condition chips from the view model's selection after the update
                // call.
                showSearchConditionView()
            }
        }

        fun startShopSearchWordActivity(shopSearchWordActivityIntent: Intent) {
            startShopSearchWordActivityForResult.launch(shopSearchWordActivityIntent)
        }

        fun startShopSearchTagActivity(shopSearchTagActivityIntent: Intent) {
            startShopSearchTagActivityForResult.launch(shopSearchTagActivityIntent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observer = ShopSearchViewFragmentLifecycleObserver(requireActivity().activityResultRegistry)
        // A lifecycle that is already CREATED brings a newly added observer up to its state, so
        // the observer's onCreate runs right here and registers both launchers.
        lifecycle.addObserver(observer)

        searchConditionListAdapter =
            NautilusShopSearchConditionListAdapter(searchConditionList)

        binding.run {
            toolbar.let {
                (requireActivity() as? AppCompatActivity)?.apply {
                    setSupportActionBar(it)
                    // When this activity is the task root, the up arrow shows only if the fragment
                    // back stack has entries; otherwise there is an activity below it in the task,
                    // so the arrow always shows.
                    if (isTaskRoot) {
                        if (supportFragmentManager.backStackEntryCount > 0) {
                            supportActionBar?.setDisplayHomeAsUpEnabled(true)
                        } else {
                            supportActionBar?.setDisplayHomeAsUpEnabled(false)
                        }
                    } else {
                        supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    }
                }
            }

            buttonSearch.setOnClickListener {
                // Looks for the intent creator on the activity first and then on the parent
                // fragment; if neither implements it, a warning is logged and the tap does
                // nothing.
                val creator = (
                        requireActivity() as? NautilusShopSearchTagActivityIntentCreator
                            ?: (parentFragment as? NautilusShopSearchTagActivityIntentCreator))
                    ?: run {
                        Plank.w("IntentCreatorNotImplemented: NautilusShopSearchTagActivityIntentCreatorが実装されていない")
                        return@setOnClickListener
                    }
                // The current tag map and prefecture list are passed along so that the tag screen
                // opens with the present selection.
                val startIntent = creator.createShopSearchTagActivityIntent(
                    requireActivity(),
                    viewModel.selectedShopSearchTagMap,
                    viewModel.selectedPrefectureCodeList
                )
                observer.startShopSearchTagActivity(startIntent)
            }

            textInputSearch.setEndIconOnClickListener {
                viewModel.sendTapStoreSearchConditionDeleteEvent(true)
                Plank.d()
                textInputEditSearch.text?.clear()
                viewModel.updateShopListByNewSearchWord(null)
            }

            textInputEditSearch.hint = config.searchMapKeywordTextfieldPlaceholderText
            // Every event is consumed, so the field never takes focus or opens the keyboard. Only
            // ACTION_DOWN starts the word screen, which means one touch gesture launches it once.
            textInputEditSearch.setOnTouchListener { _, event ->
                val creator = (
                        requireActivity() as? NautilusShopSearchWordActivityIntentCreator
                            ?: (parentFragment as? NautilusShopSearchWordActivityIntentCreator))
                    ?: run {
                        Plank.w("IntentCreatorNotImplemented: NautilusShopSearchWordActivityIntentCreatorが実装されていない")
                        return@setOnTouchListener true
                    }
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    val startIntent =
                        creator.createShopSearchWordActivityIntent(requireActivity())
                    observer.startShopSearchWordActivity(startIntent)
                }

                true
            }

            // The condition bar starts hidden, and the fab shows only if a location provider
            // exists.
            binding.searchConditionContainer.visibility = View.GONE
            updateFabVisibility(true)
            // Recenters the map through requestUserCurrentLocation; the view model call comes
            // first so it is in place before the camera moves.
            fab.setOnClickListener {
                viewModel.enforceNextUpdateShopListRequest()
                requestUserCurrentLocation()
            }

            /**
             * ルートレイアウトの描画を待って表示切替
             */
            root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The child heights used below are zero before the first layout, so this waits
                    // for a measured root and removes itself so that it runs once.
                    if (root.measuredWidth > 0 && root.measuredHeight > 0) {
                        root.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // これでコンテナビューのサイズが決まった
                        // このタイミングで Padding を変更することで余白を追加したり無くしたりできる
                        // コールバック内でカメラの移動を行う

                        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
                        // With fitToContents off, the sheet supports HALF_EXPANDED and honours
                        // expandedOffset. The peek height is in raw pixels: for example, a 24 px
                        // handle plus a 48 px button plus 16 gives 88 px of visible sheet when
                        // collapsed.
                        bottomSheetBehavior!!.isFitToContents = false
                        bottomSheetBehavior!!.peekHeight =
                            binding.contentHandle.height + binding.buttonShowList.height + 16

                        bottomSheetBehavior?.addBottomSheetCallback(object :
                            BottomSheetBehavior.BottomSheetCallback() {
                            override fun onStateChanged(bottomSheet: View, newState: Int) {
                                // DRAGGING, SETTLING and EXPANDED hide the fab, while
                                // HALF_EXPANDED and COLLAPSED show it. EXPANDED sends the swipe
                                // event every time, but the other two repad the map and send the
                                // event only when behaviorState changes.
                                when (newState) {
                                    BottomSheetBehavior.STATE_DRAGGING -> {
                                        binding.shopListContainer.visibility = View.VISIBLE
                                        binding.buttonShowList.visibility = View.GONE
                                        updateFabVisibility(false)
                                    }
                                    BottomSheetBehavior.STATE_SETTLING -> {
                                        binding.shopListContainer.visibility = View.VISIBLE
                                        binding.buttonShowList.visibility = View.GONE
                                        updateFabVisibility(false)
                                    }
                                    BottomSheetBehavior.STATE_EXPANDED -> {
                                        binding.shopListContainer.visibility = View.VISIBLE
                                        binding.buttonShowList.visibility = View.GONE
                                        updateFabVisibility(false)
                                        sendSwipeStoreListEvent()
                                    }
                                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                                        binding.shopListContainer.visibility = View.VISIBLE
                                        binding.buttonShowList.visibility = View.GONE
                                        updateFabVisibility(true)
                                        if (behaviorState != BottomSheetBehavior.STATE_HALF_EXPANDED) {
                                            behaviorState = BottomSheetBehavior.STATE_HALF_EXPANDED
                                            updateGoogleMapPadding()
                                            sendSwipeStoreListEvent()
                                        }
                                    }
                                    BottomSheetBehavior.STATE_COLLAPSED -> {
                                        binding.shopListContainer.visibility = View.GONE
                                        binding.buttonShowList.visibility = View.VISIBLE
                                        updateFabVisibility(true)
                                        if (behaviorState != BottomSheetBehavior.STATE_COLLAPSED) {
                                            behaviorState = BottomSheetBehavior.STATE_COLLAPSED
                                            updateGoogleMapPadding()
                                            sendSwipeStoreListEvent()
                                        }
                                    }
                                    BottomSheetBehavior.STATE_HIDDEN -> {
                                    }
                                }
                            }

                            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                            }
                        })

                        // The sheet starts collapsed, and when fully expanded it stops just below
                        // the toolbar; the bottom padding is set to match that offset.
                        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                        bottomSheetBehavior!!.expandedOffset = binding.toolbar.height
                        reassignBottomSheetPadding()
                        binding.shopListContainer.visibility = View.GONE
                        binding.buttonShowList.visibility = View.VISIBLE
                        updateFabVisibility(true)
                        binding.searchConditionContainer.let {
                            // A GONE view measures zero, so this listener stays attached until the
                            // condition bar is first shown and laid out. It then corrects the
                            // offset, because showSearchConditionView reads the bar's height right
                            // after making it visible, before it has been measured.
                            it.viewTreeObserver.addOnGlobalLayoutListener(object :
                                ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    if (it.measuredWidth > 0 && it.measuredHeight > 0) {
                                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                        if (binding.searchConditionContainer.visibility == View.VISIBLE) {
                                            bottomSheetBehavior!!.expandedOffset =
                                                binding.toolbar.height + binding.searchConditionContainer.height
                                        } else {
                                            bottomSheetBehavior!!.expandedOffset =
                                                binding.toolbar.height
                                        }
                                        reassignBottomSheetPadding()
                                    }
                                }
                            })
                        }
                    }
                }
            })

            textViewTagTitle.text = NautilusShop.searchMapFilteringViewHeaderText
            // Clearing passes null for both tags and prefectures and then rebuilds the chips,
            // which hides the bar when nothing is left.
            buttonSearchConditionClear.apply {
                text = NautilusShop.searchMapFilteringClearButtonTitle
                setOnClickListener {
                    Plank.d()
                    viewModel.apply {
                        sendTapStoreSearchConditionDeleteEvent(false, true, true)
                        updateShopListByNewTagsAndPrefectureCodes(null, null)
                    }
                    showSearchConditionView()
                }
            }

            recyclerViewTag.run {
                adapter = searchConditionListAdapter
                // The condition chips scroll horizontally in one row.
                layoutManager = LinearLayoutManager(
                    requireContext(),
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            }

            buttonShowList.apply {
                text =
                    try {
                        NautilusShop.searchListShowResultListButtonTitle
                    } catch (e: Throwable) {
                        null
                    }
                setOnClickListener {
                    if (bottomSheetBehavior != null) {
                        isClickedShowListButton = true
                        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }

            infoWindowAdapter = NautilusShopInfoWindowAdapter(config, layoutInflater)
            // The long side divided by the short side, for example 2400 / 1080 ≈ 2.22 for a
            // 1080×2400 px window.
            val displaySize = getDisplayPxSize()
            val aspectRatio =
                max(displaySize.x, displaySize.y).toDouble() / min(
                    displaySize.x,
                    displaySize.y
                )

            viewModel.setAspectRatio(aspectRatio)

            // Copies each tag list into the info window adapter and rebuilds the chips, since chip
            // names are looked up in this list. Collection is tied to the view lifecycle and stops
            // at onDestroyView.
            viewModel.shopSearchTagList.onEach {
                Plank.d("shopSearchTagList:$it")
                infoWindowAdapter.apply {
                    shopSearchTagList.clear()
                    shopSearchTagList.addAll(it)
                }
                showSearchConditionView()
            }.launchIn(viewLifecycleOwner.lifecycleScope)
            viewModel.fetchShopSearchTagList()

            // The zoom is derived from the short screen side in dp and the configured initial
            // latitude and radius, and is used for the starting camera.
            val zoomLevel = GoogleMapUtil.calculateZoomLevel(
                displayWidthDp = getShortSizeWidthDp(),
                initialLatitude = NautilusShop.searchMapInitialLatitude,
                initialRadius = NautilusShop.searchMapInitialRadius
            )

            Plank.d("zoomLevel:$zoomLevel")

            val options = GoogleMapOptions()
            // If the CameraPosition constructor throws, for instance when latestLatLng has no
            // value, lastCamera becomes null and the map opens with its default camera.
            val lastCamera = try {
                CameraPosition(viewModel.latestLatLng, zoomLevel, 0f, 0f)
            } catch (e: Throwable) {
                Plank.e()
                null
            }
            options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false)
                .zoomControlsEnabled(false)
                .mapToolbarEnabled(false).apply {
                    lastCamera?.let {
                        camera(it)
                    }
                }
            // Both child fragments go through childFragmentManager, so they live and die with this
            // fragment.
            val supportMapFragment = SupportMapFragment.newInstance(options)
            childFragmentManager.beginTransaction()
                .add(R.id.map_container, supportMapFragment)
                .commit()

            val shopSearchResultListFragment =
                NautilusShopSearchResultListFragment.newInstance()
            childFragmentManager.beginTransaction()
                .add(R.id.shop_list_container, shopSearchResultListFragment)
                .commit()

            // Each emission replaces the local shop list and removes every old marker. New markers
            // are added only when googleMap is already set, and any marker that addMarker returns
            // as null is skipped.
            viewModel.shopList.onEach {
                Plank.d("shopList:$it ShopListViewModel:${viewModel.hashCode()}")
                shopList.clear()
                shopList.addAll(it)
                markerList.forEach { it.remove() }
                markerList.clear()
                googleMap?.let { map ->
                    shopList.map {
                        MarkerOptions()
                            .position(it.shopLatLng)
                            .icon(this@NautilusShopSearchViewFragment.createShopPinImageBitmapDescriptor(it))
                    }.forEach { markerOptions ->
                        map.addMarker(markerOptions)?.let { marker ->
                            markerList.add(marker)
                        }
                    }
                }

                // The info window adapter receives the same shops so it can build windows for the
                // markers.
                infoWindowAdapter.apply {
                    shopList.clear()
                    shopList.addAll(it)
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

            // Requested last, after the flows are set up; onMapReady is called back once the map
            // is available.
            supportMapFragment.getMapAsync(this@NautilusShopSearchViewFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, including a return from the search or detail screens.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowStoreSearchMap())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onMapClick(latLng: LatLng) {
        // Tapping empty map closes any open info window.
        markerList.forEach {
            it.hideInfoWindow()
        }
    }

    override fun onInfoWindowClick(marker: Marker) {
        // The shop is found by exact position, so when shops share a position the first one in the
        // list wins; if there is no match, the method returns without acting.
        val shopId = shopList.find { it.shopLatLng == marker.position }?.shopId ?: return
        Plank.d("onInfoWindowClick shopId:$shopId")

        val creator = (
                requireActivity() as? NautilusShopDetailActivityIntentCreator
                    ?: parentFragment as? NautilusShopDetailActivityIntentCreator)
            ?: run {
                Plank.w("IntentCreatorNotImplemented: NautilusShopDetailActivityIntentCreatorが実装されていない")
                return
            }

        // The detail screen is started without expecting a result.
        startActivity(creator.createShopDetailActivityIntent(requireActivity(), shopId))
    }

    override fun onCameraMoveStarted(reason: Int) {
        cameraMoveStartReason = reason
    }

    /**
     * Runs after every camera move, whether from a gesture, moveCamera or padding changes.
     */
    override fun onCameraIdle() {
        val map = googleMap ?: return
        val cameraPosition = map.cameraPosition ?: return

        // The radius is computed from the short screen width, the centre latitude and the zoom; a
        // null result skips the query.
        val size = GoogleMapUtil.calculateRadiusKm(
            displayWidthDp = getShortSizeWidthDp(),
            latitude = cameraPosition.target.latitude,
            zoomLevel = cameraPosition.zoom.toDouble()
        ) ?: return

        // This stays false until a location result arrives (success or failure), until a location
        // is asked for with no location provider, or until onMapReady when the initial location is
        // not used. Until then, the idle event from the starting camera does not query shops.
        if (allowShopListUpdate) {
            // The radius is converted from km to whole metres, for example 2.5 km becomes 2500.
            viewModel.updateShopListByCurrentMapState(
                cameraPosition.target, (size * 1000).toInt(), cameraPosition.zoom
            )
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // The listeners are registered after this branch; with the current-location option the
        // query is unlocked only when the location request answers.
        if (NautilusShop.searchMapUseCurrentLocationForInitial) {
            requestUserCurrentLocation()
        } else {
            allowShopListUpdate = true
        }
        googleMap.setInfoWindowAdapter(infoWindowAdapter)
        googleMap.setOnInfoWindowClickListener(this)
        googleMap.setOnCameraMoveStartedListener(this)
        googleMap.setOnCameraIdleListener(this)
        googleMap.setOnMapClickListener(this)
    }

    private fun updateFabVisibility(visible: Boolean) {
        val provider = NautilusApp.getLocationProvider()
        // The fab is hidden whenever there is no location provider, whatever value of visible is
        // passed in.
        binding.fab.visibility =
            if (provider == null) {
                View.GONE
            } else {
                if (visible) View.VISIBLE else View.GONE
            }
    }

    private fun requestUserCurrentLocation(onFailure: (() -> Unit)? = null) {
        if (NautilusApp.getLocationProvider() == null) {
            // Without a provider, no location request can answer, so the query gate opens at once.
            allowShopListUpdate = true
            return
        }
        NautilusApp.getLocationProvider()?.requestUpdateUserLocation(object :
            NautilusLocationProvider.Callback {
            override fun onSuccessUpdateLocation(location: Location) {
                Plank.d("onSuccessUpdateLocation:$location")
                // The gate opens before the camera moves, so the idle event that follows the move
                // queries shops for the user's area.
                allowShopListUpdate = true
                val isPermissionGranted = try {
                    // If the permission check throws, it counts as not granted.
                    requireContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || requireContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                } catch (e: Throwable) {
                    Plank.e()
                    false
                }
                try {
                    // Enabling the my-location layer without permission can throw
                    // SecurityException, which is caught here and reported through onFailure; the
                    // camera still moves afterwards.
                    googleMap?.isMyLocationEnabled = NautilusShop.searchMapShowUserLocation && NautilusShop.searchMapShowUserLocation && isPermissionGranted
                } catch (e: Throwable) {
                    Plank.e()
                    onFailure?.invoke()
                }
                moveGoogleMapCamera(location)
            }

            override fun onFailureUpdateLocation() {
                Plank.e()
                allowShopListUpdate = true
                // On failure the camera is not moved, and the view model chooses the fallback
                // list.
                viewModel.updateShopListOnFailureUpdateLocation()
                onFailure?.invoke()
            }
        })
    }

    private fun moveGoogleMapCamera(location: Location?) {
        // Does nothing if the map is not ready or the location is null.
        val map = googleMap ?: return
        location?.let { LatLng(it.latitude, it.longitude) }?.let {
            map.moveCamera(CameraUpdateFactory.newLatLng(it))
        }
    }

    private fun updateGoogleMapPadding() {
        // Sets the map's bottom padding to the distance from the container bottom to the sheet
        // top; for example, a container bottom at 2000 and a sheet top at 1700 give 300 px.
        // Recentring on latestLatLng afterwards keeps that point centred within the area left
        // uncovered.
        val paddingBottom = abs(binding.container.bottom - binding.bottomSheet.top)

        googleMap?.apply {
            setPadding(0, 0, 0, paddingBottom)
            viewModel.latestLatLng?.let {
                moveCamera(CameraUpdateFactory.newLatLng(it))
            }
        }
    }

    private fun showSearchConditionView() {
        // Shows only the first selected prefecture, and codes not found in NautilusPrefectureCode
        // are dropped. Tags are named by matching tagId against the current shopSearchTagList
        // value, so selected tags that are missing from it show no chip.
        searchConditionList.clear()
        val prefecture = viewModel.selectedPrefectureCodeList
            .firstOrNull()
            ?.let { prefectureCode ->
                NautilusPrefectureCode.values()
                    .firstOrNull {
                        it.prefectureCode == prefectureCode
                    }
            }
        if (prefecture != null) {
            searchConditionList.add(prefecture.prefectureName)
        }
        val tagMap = viewModel.selectedShopSearchTagMap
        val tagList = viewModel.shopSearchTagList.value
        val tags = tagMap.values
            .flatten()
            .mapNotNull { shopSearchTag ->
                tagList.firstOrNull {
                    it.tagId == shopSearchTag.tagId
                }?.tagName
            }
        searchConditionList.addAll(tags)
        // The expanded sheet stops below the toolbar alone, or below the toolbar plus the
        // condition bar when that bar shows.
        if (searchConditionList.isEmpty()) {
            binding.searchConditionContainer.visibility = View.GONE
            Plank.d()
            bottomSheetBehavior?.expandedOffset = binding.toolbar.height
        } else {
            searchConditionListAdapter.notifyDataSetChanged()
            binding.searchConditionContainer.visibility = View.VISIBLE
            Plank.d()
            bottomSheetBehavior?.expandedOffset =
                binding.toolbar.height + binding.searchConditionContainer.height
        }
        reassignBottomSheetPadding()
    }

    /**
     * Insets the sheet's content at the bottom by the same amount that expandedOffset pushes the
     * expanded sheet down from the top.
     */
    private fun reassignBottomSheetPadding() {
        bottomSheetBehavior?.run {
            binding.bottomSheet.run {
                setPadding(
                    this.paddingLeft,
                    this.paddingTop,
                    this.paddingRight,
                    expandedOffset
                )
            }
        }
    }

    /**
     * 画面の短い辺のpxサイズをdpに変換
     */
    private fun getShortSizeWidthDp(): Float {
        // For example, 1080×2400 px at density 2.625 gives min(411.4, 914.3) = 411.4 dp.
        if (_displayWidthDp == null) {
            val displaySize = getDisplayPxSize()
            val displayMetrics = resources.displayMetrics
            _displayWidthDp = minOf(
                displaySize.x / displayMetrics.density,
                displaySize.y / displayMetrics.density
            )
        }
        return _displayWidthDp!!
    }

    /**
     * 画面の縦横のpxサイズを取得
     * 保持しない
     */
    private fun getDisplayPxSize(): Point =
        Point().apply {
            // On API 31 and above, the size comes from the current window bounds; older versions
            // use the default display size.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    val windowMetrics =
                        (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics
                    val bounds: Rect = windowMetrics.bounds
                    this.x = abs(bounds.right - bounds.left)
                    this.y = abs(bounds.top - bounds.bottom)
                }
                else -> {
                    requireActivity().windowManager.defaultDisplay.getSize(this)
                }
            }
        }

    private fun sendSwipeStoreListEvent() {
        val contentContainerHeight = binding.contentContainer.height.toDouble()
        // The percentage of the content area that the list covers, truncated. For example, a 1800
        // px container, a sheet top at 1000 and a 150 px toolbar give (1800 − 850) / 1800 × 100 =
        // 52. A zero height gives NaN, which toInt turns into 0.
        val displayHeightRateForList = (((
                contentContainerHeight
                        - (binding.bottomSheet.top - binding.toolbar.height)
                ) / contentContainerHeight * 100)).toInt()
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.SwipeStoreList(
                storeListDisplayAction = if (isClickedShowListButton) NautilusBasicAnalyticsEvent.StoreListDisplayAction.LINK_TAP
                    else NautilusBasicAnalyticsEvent.StoreListDisplayAction.SWIPE,
                displayHeightRateForList = displayHeightRateForList
            )
        )
        // Reset so that later sheet events are reported as swipes until the button is tapped
        // again.
        isClickedShowListButton = false
    }

    companion object {
        /**
         * Lets Java callers use NautilusShopSearchViewFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance() = NautilusShopSearchViewFragment()
    }
}
