package com.seldedex.ma2.shop.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import com.google.android.gms.location.LocationServices
import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.config.resetNautilusConfig
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.util.imaging.ImagingUtil
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A host of the map search as the app's own hosts are: the location comes from the fused location
 * provider (the stand-in of stubs/gms), the other screens are the shop module's activities.
 */
class TestShopSearchViewActivity : AbstractNautilusShopSearchViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(com.seldedex.ma2.R.style.Theme_Ma2_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) {
        LocationServices.getFusedLocationProviderClient(this).lastLocation
            .addOnSuccessListener { location -> location?.let { callback.onSuccessUpdateLocation(it) } ?: callback.onFailureUpdateLocation() }
            .addOnFailureListener { callback.onFailureUpdateLocation() }
    }

    override fun createShopDetailActivityIntent(context: Context, shopId: Int): Intent =
        NautilusShopDetailActivity.createIntent(context, shopId)

    override fun createShopSearchTagActivityIntent(
        context: Context,
        selectedTagMap: Map<Int, List<ShopSearchTagForView>>,
        selectedPrefectureCodeList: List<Int>
    ): Intent = NautilusShopSearchTagActivity.createIntent(context, selectedTagMap, selectedPrefectureCodeList)

    override fun createShopSearchWordActivityIntent(context: Context): Intent =
        NautilusShopSearchWordActivity.createIntent(context)
}

/** Starts the stub server and the SDK with the shop module, as the app does; the user allowed the location. */
fun startShopModule(): StubServer {
    val server = StubServer.start()
    resetNautilusConfig()
    NautilusShop.isInitialized.set(false)
    assertTrue(initializeNautilusApp())
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    // the app's image loader: it goes through NetworkUtil's client, to the stub
    Coil.setImageLoader(ImagingUtil.getImageLoader(app))
    return server
}

/** Lets the main looper (and its clock, for animations) run until [done] holds. */
fun awaitScreen(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("the screen never got there")
}

/** The texts of the visible TextViews (buttons included) under this view, top to bottom. */
fun View.visibleTexts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOfNotNull(text?.toString()?.takeIf { it.isNotEmpty() })
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).visibleTexts() }
    else -> emptyList()
}

/** The TextView under this view whose text is [text]. */
fun View.viewWithText(text: String): TextView =
    ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        .filterIsInstance<TextView>().single { it.text.toString() == text }

/** This view or the nearest view above it with [id]. */
fun View.ancestor(id: Int): View = if (this.id == id) this else (parent as View).ancestor(id)

/** The text of the [id] view of each row that [list] shows. */
fun rowTexts(list: RecyclerView, id: Int): List<String> =
    (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

/** The next activity that [activity] started, and the code that it asked its result under. */
fun AppCompatActivity.nextStarted() = shadowOf(this).nextStartedActivityForResult

/** Hands the result that [finished] set back to [caller], as Android does once it is finished. */
fun AppCompatActivity.receiveResultOf(started: Intent, finished: AppCompatActivity) {
    assertTrue(finished.isFinishing)
    shadowOf(this).receiveResult(started, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
}

