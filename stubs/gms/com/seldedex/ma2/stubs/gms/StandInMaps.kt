/*
 * STAND-IN (stubs/gms): Google Maps without Google Play services, which no machine here has.
 * Robolectric shadows, registered in src/test/resources/robolectric.properties, of the real
 * play-services-maps classes (which stay the compile dependency): SupportMapFragment shows a plain
 * placeholder and hands its GoogleMap to OnMapReadyCallback; GoogleMap keeps its markers, camera,
 * padding, info window adapter and listeners, and tells the camera listeners of each move (moves
 * of the code, and those a test makes as the user would); CameraUpdateFactory and
 * BitmapDescriptorFactory work without the map's native module.
 */
package com.seldedex.ma2.stubs.gms

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

/** A delegate of the library's internal [type] whose every call fails: the shadows answer instead. */
private fun <T> unsupportedDelegate(type: Class<T>): T = type.cast(
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args?.get(0)
            "hashCode" -> System.identityHashCode(proxy)
            "toString" -> "stand-in ${type.simpleName}"
            else -> throw UnsupportedOperationException("${type.simpleName}.${method.name} is not in the Google Maps stand-in")
        }
    }
)

/** What a CameraUpdate of the stand-in does to the camera. */
private class CameraMove(val move: (CameraPosition) -> CameraPosition)

private fun cameraUpdate(move: (CameraPosition) -> CameraPosition): CameraUpdate =
    CameraUpdate::class.java.getDeclaredConstructor(IObjectWrapper::class.java)
        .apply { isAccessible = true }
        .newInstance(ObjectWrapper.wrap(CameraMove(move)))

private fun CameraUpdate.cameraMove(): CameraMove {
    val field = CameraUpdate::class.java.declaredFields.first { it.type == IObjectWrapper::class.java }
    return ObjectWrapper.unwrap<CameraMove>(field.apply { isAccessible = true }.get(this) as IObjectWrapper)
}

private fun CameraPosition.with(target: LatLng = this.target, zoom: Float = this.zoom) =
    CameraPosition(target, zoom.coerceIn(2f, 21f), tilt, bearing)

@Implements(value = SupportMapFragment::class, isInAndroidSdk = false)
class ShadowSupportMapFragment {
    @RealObject
    private lateinit var realFragment: SupportMapFragment

    private var map: GoogleMap? = null

    /** The fragment's map, made on the first getMapAsync. */
    val googleMap: GoogleMap?
        get() = map

    /** A plain placeholder instead of the map tiles. */
    @Implementation
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            setBackgroundColor(Color.rgb(0xE3, 0xEE, 0xD9))
            isClickable = true
        }

    /**
     * Hands the map to [callback] on the main looper, as the library does once the fragment is
     * attached and the map is ready.
     */
    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post {
            val context = realFragment.context ?: return@post getMapAsync(callback)
            val googleMap = map ?: GoogleMap(unsupportedDelegate(IGoogleMapDelegate::class.java)).also { created ->
                map = created
                val options = realFragment.arguments?.let { arguments ->
                    arguments.keySet().map { @Suppress("DEPRECATION") arguments.get(it) }.firstOrNull { it is GoogleMapOptions }
                } as GoogleMapOptions?
                Shadow.extract<ShadowGoogleMap>(created).start(context.applicationContext, options?.camera)
            }
            callback.onMapReady(googleMap)
            // the first render ends with the camera at rest
            Shadow.extract<ShadowGoogleMap>(googleMap).settle()
        }
    }
}

/**
 * Methods of GoogleMap that are not shadowed here run the library's code against a delegate that
 * throws UnsupportedOperationException. A call such as setOnCameraMoveListener therefore fails in
 * this stub instead of working as it does in Google Maps.
 */
@Implements(value = GoogleMap::class, isInAndroidSdk = false)
class ShadowGoogleMap {
    @RealObject
    private lateinit var realMap: GoogleMap

    private lateinit var context: android.content.Context
    private val handler = Handler(Looper.getMainLooper())

    private var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
    private val _markers = mutableListOf<Marker>()
    private var infoWindowAdapter: GoogleMap.InfoWindowAdapter? = null
    private var onInfoWindowClickListener: GoogleMap.OnInfoWindowClickListener? = null
    private var onCameraMoveStartedListener: GoogleMap.OnCameraMoveStartedListener? = null
    private var onCameraIdleListener: GoogleMap.OnCameraIdleListener? = null
    private var onMapClickListener: GoogleMap.OnMapClickListener? = null
    private var onMarkerClickListener: GoogleMap.OnMarkerClickListener? = null
    private var myLocationEnabled = false

    /** The markers on the map, oldest first. */
    val markers: List<Marker>
        get() = _markers.toList()

    /** left, top, right, bottom */
    var padding = listOf(0, 0, 0, 0)
        private set

    /** The view that the info window adapter made for the marker whose window is open. */
    var infoWindow: View? = null
        private set
    private var infoWindowMarker: Marker? = null

    internal fun start(context: android.content.Context, initialCamera: CameraPosition?) {
        this.context = context
        initialCamera?.let { camera = it }
    }

    /** The camera comes to rest: the idle listener is told on the main looper. */
    internal fun settle() {
        handler.post { onCameraIdleListener?.onCameraIdle() }
    }

    @Implementation
    fun getCameraPosition(): CameraPosition = camera

    @Implementation
    fun moveCamera(update: CameraUpdate) = move(update.cameraMove().move(camera), GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)

    @Implementation
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /**
     * The camera jumps at once and onFinish is posted to the main looper. Google Maps animates
     * over time and calls onCancel when the animation is interrupted, which never happens here.
     */
    @Implementation
    fun animateCamera(update: CameraUpdate, callback: GoogleMap.CancelableCallback?) {
        moveCamera(update)
        callback?.let { handler.post { it.onFinish() } }
    }

    /** The user drags or pinches the map to [target] (and [zoom]). */
    fun moveCameraByGesture(target: LatLng, zoom: Float = camera.zoom) =
        move(camera.with(target, zoom), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)

    private fun move(newCamera: CameraPosition, reason: Int) {
        onCameraMoveStartedListener?.onCameraMoveStarted(reason)
        camera = newCamera
        settle()
    }

    @Implementation
    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker::class.java.constructors
            .first { it.parameterTypes.size == 1 && it.parameterTypes[0].isInterface }
            .let { it.newInstance(unsupportedDelegate(it.parameterTypes[0])) as Marker }
        Shadow.extract<ShadowMarker>(marker).attach(this, options)
        _markers += marker
        return marker
    }

    internal fun removeMarker(marker: Marker) {
        _markers.remove(marker)
        if (infoWindowMarker == marker) closeInfoWindow()
    }

    @Implementation
    fun clear() {
        _markers.toList().forEach { it.remove() }
    }

    @Implementation
    fun setInfoWindowAdapter(adapter: GoogleMap.InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    @Implementation
    fun setOnInfoWindowClickListener(listener: GoogleMap.OnInfoWindowClickListener?) {
        onInfoWindowClickListener = listener
    }

    @Implementation
    fun setOnCameraMoveStartedListener(listener: GoogleMap.OnCameraMoveStartedListener?) {
        onCameraMoveStartedListener = listener
    }

    @Implementation
    fun setOnCameraIdleListener(listener: GoogleMap.OnCameraIdleListener?) {
        onCameraIdleListener = listener
    }

    @Implementation
    fun setOnMapClickListener(listener: GoogleMap.OnMapClickListener?) {
        onMapClickListener = listener
    }

    @Implementation
    fun setOnMarkerClickListener(listener: GoogleMap.OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    @Implementation
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = listOf(left, top, right, bottom)
    }

    /** Like the library, the my-location layer needs a location permission. */
    @Implementation
    fun setMyLocationEnabled(enabled: Boolean) {
        val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (enabled && !permitted) throw SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
        myLocationEnabled = enabled
    }

    @Implementation
    fun isMyLocationEnabled(): Boolean = myLocationEnabled

    /** The user taps [marker]: its info window opens unless the marker click listener takes the tap. */
    fun clickMarker(marker: Marker) {
        // Google Maps by default also moves the camera to the tapped marker. Here the default only
        // opens the info window, and the camera stays put.
        if (onMarkerClickListener?.onMarkerClick(marker) != true) marker.showInfoWindow()
    }

    /** The user taps the open info window. */
    fun clickInfoWindow() {
        val marker = checkNotNull(infoWindowMarker) { "no info window is open" }
        onInfoWindowClickListener?.onInfoWindowClick(marker)
    }

    /** The user taps the map away from the markers. */
    fun clickMap(point: LatLng) {
        onMapClickListener?.onMapClick(point)
    }

    internal fun openInfoWindow(marker: Marker) {
        infoWindowMarker = marker
        // With no adapter, or when both adapter methods give null, infoWindow stays null. Google
        // Maps then shows its default window with the title and snippet.
        infoWindow = infoWindowAdapter?.let { it.getInfoWindow(marker) ?: it.getInfoContents(marker) }
    }

    internal fun closeInfoWindow() {
        infoWindowMarker = null
        infoWindow = null
    }

    internal fun isInfoWindowOpen(marker: Marker) = infoWindowMarker == marker
}

@Implements(value = Marker::class, isInAndroidSdk = false)
class ShadowMarker {
    @RealObject
    private lateinit var realMarker: Marker

    private var map: ShadowGoogleMap? = null
    private var position = LatLng(0.0, 0.0)
    private var title: String? = null
    private var snippet: String? = null
    private var tag: Any? = null
    private var visible = true

    /** The icon that the marker was given. */
    var icon: BitmapDescriptor? = null
        private set

    /**
     * Only position, title, snippet, icon and visibility are kept. Options such as alpha, anchor,
     * rotation or zIndex are dropped, and their getters reach the throwing delegate, unlike Google
     * Maps, which keeps and returns them.
     */
    internal fun attach(map: ShadowGoogleMap, options: MarkerOptions) {
        this.map = map
        position = options.position
        title = options.title
        snippet = options.snippet
        icon = options.icon
        visible = options.isVisible
    }

    @Implementation fun getPosition(): LatLng = position
    @Implementation fun setPosition(latLng: LatLng) { position = latLng }
    @Implementation fun getTitle(): String? = title
    @Implementation fun setTitle(title: String?) { this.title = title }
    @Implementation fun getSnippet(): String? = snippet
    @Implementation fun setSnippet(snippet: String?) { this.snippet = snippet }
    @Implementation fun getTag(): Any? = tag
    @Implementation fun setTag(tag: Any?) { this.tag = tag }
    @Implementation fun isVisible(): Boolean = visible
    @Implementation fun setVisible(visible: Boolean) { this.visible = visible }
    @Implementation fun setIcon(icon: BitmapDescriptor?) { this.icon = icon }
    @Implementation fun getId(): String = "m${System.identityHashCode(realMarker)}"
    @Implementation fun remove() { map?.removeMarker(realMarker); map = null }
    @Implementation fun showInfoWindow() { map?.openInfoWindow(realMarker) }
    @Implementation fun hideInfoWindow() { if (isInfoWindowShown()) map?.closeInfoWindow() }
    @Implementation fun isInfoWindowShown(): Boolean = map?.isInfoWindowOpen(realMarker) == true
    @Implementation override fun equals(other: Any?): Boolean = other === realMarker
    @Implementation override fun hashCode(): Int = System.identityHashCode(realMarker)
}

@Implements(value = CameraUpdateFactory::class, isInAndroidSdk = false)
class ShadowCameraUpdateFactory {
    companion object {
        @JvmStatic @Implementation
        fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = cameraUpdate { cameraPosition }

        @JvmStatic @Implementation
        fun newLatLng(latLng: LatLng): CameraUpdate = cameraUpdate { it.with(target = latLng) }

        @JvmStatic @Implementation
        fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = cameraUpdate { it.with(latLng, zoom) }

        @JvmStatic @Implementation
        fun zoomTo(zoom: Float): CameraUpdate = cameraUpdate { it.with(zoom = zoom) }

        @JvmStatic @Implementation
        fun zoomBy(amount: Float): CameraUpdate = cameraUpdate { it.with(zoom = it.zoom + amount) }

        @JvmStatic @Implementation
        fun zoomIn(): CameraUpdate = zoomBy(1f)

        @JvmStatic @Implementation
        fun zoomOut(): CameraUpdate = zoomBy(-1f)
    }
}

/** A descriptor holds what it was made from: the resource id, the bitmap, the hue, the name. */
@Implements(value = BitmapDescriptorFactory::class, isInAndroidSdk = false)
class ShadowBitmapDescriptorFactory {
    companion object {
        private fun descriptor(source: Any) = BitmapDescriptor(ObjectWrapper.wrap(source))

        @JvmStatic @Implementation
        fun fromResource(resourceId: Int): BitmapDescriptor = descriptor(resourceId)

        @JvmStatic @Implementation
        fun fromBitmap(image: Bitmap): BitmapDescriptor = descriptor(image)

        @JvmStatic @Implementation
        fun fromAsset(assetName: String): BitmapDescriptor = descriptor(assetName)

        @JvmStatic @Implementation
        fun fromFile(fileName: String): BitmapDescriptor = descriptor(fileName)

        @JvmStatic @Implementation
        fun fromPath(absolutePath: String): BitmapDescriptor = descriptor(absolutePath)

        @JvmStatic @Implementation
        fun defaultMarker(): BitmapDescriptor = descriptor(BitmapDescriptorFactory.HUE_RED)

        @JvmStatic @Implementation
        fun defaultMarker(hue: Float): BitmapDescriptor = descriptor(hue)
    }
}
