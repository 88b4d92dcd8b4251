/*
 * Hosts the app's main screen: a bottom navigation bar and a navigation graph, both built at
 * runtime from up to six numbered tab entries in NautilusConfig. onCreate builds the tabs and
 * reads whether the launch came from a notification. onResume then handles any pending launch URL
 * or push command that AppSettings holds and clears it, so each is handled once. navigate() maps a
 * path string to the tab whose configured screen type matches it. The activity also supplies the
 * user's location through a runtime-permission flow and forwards detail-screen intent creation to
 * CoreAppIntentCreatorDispatcher.
 */
package com.seldedex.ma2.app

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.NavGraphBuilder
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.appnavigation.NautilusBottomNavigationViewHost
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.view.ContentDetailActivityIntentCreator
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.coupon.view.CouponDetailActivityIntentCreator
import com.seldedex.ma2.coupon.view.CouponForView
import com.seldedex.ma2.databinding.ActivityMainBinding
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryDetailActivityIntentCreator
import com.seldedex.ma2.navigation.CoreAppIntentCreatorDispatcher
import com.seldedex.ma2.navigation.MA1CompatibleNavigation
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification.PushOpenType
import com.seldedex.ma2.shop.view.NautilusShopDetailActivityIntentCreator
import com.seldedex.ma2.shop.view.NautilusShopSearchTagActivityIntentCreator
import com.seldedex.ma2.shop.view.NautilusShopSearchWordActivityIntentCreator
import com.seldedex.ma2.shop.view.ShopSearchTagForView
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.AyahadioAnalyticsEvent
import com.seldedex.ma2.util.imaging.ImagingUtil
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import timber.log.Timber

@RuntimePermissions
class MainActivity :
    AppCompatActivity(),
    NautilusLocationProvider,
    NautilusShopDetailActivityIntentCreator,
    NautilusShopSearchTagActivityIntentCreator,
    NautilusShopSearchWordActivityIntentCreator,
    CouponDetailActivityIntentCreator,
    ContentDetailActivityIntentCreator,
    NautilusLotteryDetailActivityIntentCreator,
    NautilusBottomNavigationViewHost {

    /**
     * Assigned in onCreate before any view access, so every later use relies on onCreate having
     * run first.
     */
    private lateinit var binding: ActivityMainBinding

    /**
     * True only when the starting intent carried the notification-launch extra.
     * clearAppLaunchPushNotification resets it, so the push is handled on one onResume only.
     */
    private var launchFromNotification = false

    /**
     * Holds the single pending location request. Each outcome path (success, failure, denial,
     * never-ask-again) notifies it and then sets it to null, so a caller hears back at most once.
     */
    private var locationCallback: NautilusLocationProvider.Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.homeNavigation.run {
            labelVisibilityMode = BottomNavigationView.LABEL_VISIBILITY_LABELED
            setUpBottomNavigation(this)
        }

        // The extra is read only here, from the intent that created the activity; a missing extra
        // counts as a normal launch.
        launchFromNotification = intent.getBooleanExtra("__ma2_notification_launch", false)
    }

    /**
     * Maps a 1-based tab index to its destination id in nav_graph.dest. Any index outside 1..6
     * gives null, which ends the tab-building loops. tabIndex below is its exact inverse.
     */
    private fun destId(index: Int): Int? {
        return when (index) {
            1 -> nav_graph.dest.tab1
            2 -> nav_graph.dest.tab2
            3 -> nav_graph.dest.tab3
            4 -> nav_graph.dest.tab4
            5 -> nav_graph.dest.tab5
            6 -> nav_graph.dest.tab6
            else -> null
        }
    }

    /**
     * Inverse of destId: 2..7 maps back to 1..6, and any other id, such as a nested destination,
     * gives null.
     */
    private fun tabIndex(destId: Int): Int? {
        return when (destId) {
            nav_graph.dest.tab1 -> 1
            nav_graph.dest.tab2 -> 2
            nav_graph.dest.tab3 -> 3
            nav_graph.dest.tab4 -> 4
            nav_graph.dest.tab5 -> 5
            nav_graph.dest.tab6 -> 6
            else -> null
        }
    }

    /**
     * Rebuilds the bottom menu from config. Each menu item id is the destination id of its tab,
     * which lets setupWithNavController match menu items to graph destinations.
     */
    private fun setUpBottomNavigation(bottomNavigation: BottomNavigationView) {
        val menu = bottomNavigation.menu.apply {
            clear()
        }
        // Tabs must be configured without gaps. The loop stops at the first index whose title or
        // image is missing, or whose title and image are both blank, so later indexes are ignored
        // even if set.
        for (index in 1..6) {
            val title = tabBarItemTitle(index) ?: break
            val image = tabBarItemImage(index) ?: break
            if (title.isBlank() && image.isBlank()) break
            val selectedImage = tabBarItemSelectedImage(index)
            val menuId = destId(index) ?: break
            val menuItem = menu.add(0, menuId, 0, title)
            // アイコンのセット
            var setItem: MenuItem? = null

            // Three cases by selected image: null gives the plain icon; non-blank gives a
            // state-dependent selector; blank gives the plain icon again. Each drawable lookup
            // passes the small push icon as its fallback resource.
            if (selectedImage == null) {
                // 選択済みのアイコンが未設定の場合は、未選択のアイコンのみセットする
                val icon = ImagingUtil.getDrawableFromConfig(
                    this,
                    R.drawable::class.java,
                    image,
                    R.drawable.ma2_push_notification_icon_small
                )
                setItem = menuItem.setIcon(icon)
            } else if (!selectedImage.isBlank()) {
                // 選択済みのアイコンが設定されている場合は、選択状態毎のアイコンを利用する
                ImagingUtil.getDrawableFromConfig(
                    this,
                    R.drawable::class.java,
                    selectedImage,
                    R.drawable.ma2_push_notification_icon_small
                )?.let { selectedIcon ->
                    val icon = ImagingUtil.getDrawableFromConfig(
                        this,
                        R.drawable::class.java,
                        image,
                        R.drawable.ma2_push_notification_icon_small
                    )
                    // A StateListDrawable shows the first state set that matches. The selected
                    // icon applies when the item is selected, and the plain icon applies under the
                    // negated state_selected.
                    val seletor =
                        StateListDrawable().apply {
                            addState(
                                intArrayOf(
                                    android.R.attr.state_selected,
                                ),
                                selectedIcon
                            )
                            addState(
                                intArrayOf(
                                    -android.R.attr.state_selected,
                                ),
                                icon
                            )
                        }
                    setItem = menuItem.setIcon(seletor)
                }
                // setItem is still null here only when the selected-image drawable resolved to
                // null and the let block was skipped; the tab then falls back to its plain icon.
                if (setItem == null) {
                    setItem = menuItem.setIcon(
                        ImagingUtil.getDrawableFromConfig(
                            this,
                            R.drawable::class.java,
                            image,
                            R.drawable.ma2_push_notification_icon_small
                        )
                    )
                }
            } else {
                // 選択済みのアイコンが空の場合は、未選択のアイコンのみセットする
                val icon = ImagingUtil.getDrawableFromConfig(
                    this,
                    R.drawable::class.java,
                    image,
                    R.drawable.ma2_push_notification_icon_small
                )
                setItem = menuItem.setIcon(icon)
            }

            // Covers any path that set no icon, so each added tab ends with at least an attempt at
            // its plain image.
            if (setItem == null) {
                setItem = menuItem.setIcon(
                    ImagingUtil.getDrawableFromConfig(
                        this,
                        R.drawable::class.java,
                        image,
                        R.drawable.ma2_push_notification_icon_small
                    )
                )
            }
        }

        // ナビゲーションのセットアップ
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.home_main_content_view) as NavHostFragment
        navHostFragment.navController
            .apply {
                // The graph's start destination is always tab1, whether or not tab1 has a
                // configured screen.
                val navGraph = NavGraphBuilder(navigatorProvider, nav_graph.id, nav_graph.dest.tab1).also { builder ->
                    for (index in 1..6) {
                        val screen = tabBarItemScreenType(index) ?: break
                        val dest = destId(index) ?: break
                        // As with the menu, the first missing or empty screen type ends graph
                        // building, so a tab with a menu item but no screen has no destination.
                        if (screen.isEmpty()) break
                        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                            Timber.tag(TAG).d("screen:$screen destId:$dest")
                        }
                        // Adds a fragment destination for the screen type under id dest, so
                        // destination ids line up with menu item ids.
                        NautilusNavigation.addFragmentDestination(builder, screen, dest)
                    }
                }.build()
                graph = navGraph
                // The bottom bar is hidden while tab1 is shown and visible for every other
                // destination.
                addOnDestinationChangedListener { _, destination, _ ->
                    when (destination.id) {
                        nav_graph.dest.tab1 -> {
                            bottomNavigation.visibility = View.GONE
                        }
                        else -> {
                            bottomNavigation.visibility = View.VISIBLE
                        }
                    }
                }
            }

        // setupWithNavController also installs a destination listener that checks the menu item
        // whose id matches the current destination. That keeps the highlight correct once
        // navigation happens.
        bottomNavigation.setupWithNavController(navHostFragment.navController)

        // This replaces the item-selected listener that setupWithNavController installed. Tabs 4
        // and 5 open an external page in a Custom Tab and log an analytics event without changing
        // destination. Other tabs navigate by item id. Returning false stops the tap itself from
        // selecting the item, so the highlight follows only real destination changes.
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                nav_graph.dest.tab4 -> {
                    openUrl("https://www.flyer-store.example/store/index.php")
                    NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.TapFlyer())
                }
                nav_graph.dest.tab5 -> {
                    openUrl("https://www.online-shop.example/")
                    NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.TapOnlineStore())
                }
                else -> {
                    navHostFragment.navController.navigate(item.itemId)
                }
            }
            // タブ自体はすぐに切り替えない
            false
        }
    }

    /**
     * Opens the URL in a Custom Tab whose toolbar shows the page title.
     */
    private fun openUrl(uri: String) {
        val builder = CustomTabsIntent.Builder().apply {
            setShowTitle(true)
        }
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(this@MainActivity, Uri.parse(uri))
    }

    /**
     * Each tab is read from config key app_tab_bar_item_{index}_{field} with "" as the default;
     * for example, index 2 reads app_tab_bar_item_2_title.
     */
    private fun tabBarItemTitle(index: Int): String? =
        NautilusConfig.getValueForKey("app_tab_bar_item_${index}_title", "").stringValue

    private fun tabBarItemImage(index: Int): String? =
        NautilusConfig.getValueForKey("app_tab_bar_item_${index}_image", "").stringValue

    private fun tabBarItemSelectedImage(index: Int): String? =
        NautilusConfig.getValueForKey("app_tab_bar_item_${index}_selected_image", "").stringValue

    /**
     * The screen type string both chooses the fragment added for the tab and serves as the lookup
     * key in navigate().
     */
    private fun tabBarItemScreenType(index: Int): String? =
        NautilusConfig.getValueForKey("app_tab_bar_item_${index}_screen", "").stringValue

    /**
     * Stores the callback first, because the permission-checked requestLocation and the denial
     * handlers report through the field.
     */
    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) {
        locationCallback = callback
        requestLocationWithPermissionCheck()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated dispatcher, which then calls requestLocation,
        // onLocationDenied or onLocationNeverAskAgain.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()

        // A launch URL is turned into a colon-separated path; for example, host "shop" with path
        // "/list" becomes "shop:list". navigateFromScheme clears the URL before navigating.
        AppSettings.appLaunchUrl?.also { uri ->
            navigateFromScheme(uri.host + uri.path?.replace("/", ":"))
        }

        // For a notification launch, the stored push command is navigated to and the push open is
        // reported, then the push data is cleared.
        if (launchFromNotification) {
            AppSettings.appLaunchPushCommand?.also { NautilusNavigation.navigate(it) }
            registerOpenPushMessage()
            clearAppLaunchPushNotification()
        } else {
            // 通知からの起動でない場合は表示中の通知をすべて消す
            NotificationManagerCompat.from(applicationContext).cancelAll()
        }

        // Cleared on every resume, whatever kind of launch it was.
        AppSettings.appLaunchType = null
    }

    private fun registerOpenPushMessage() {
        // The open is reported only when both the push id and the id type parse as integers.
        // Otherwise nothing is sent.
        AppSettings.appLaunchPushId?.toIntOrNull()?.also { pushId ->
            AppSettings.appLaunchPushIdType?.toIntOrNull()?.also { idType ->
                NautilusNotification.registerOpenPushMessage(
                    pushId,
                    idType,
                    PushOpenType.NOTIFICATION,
                    NautilusApp.latestLocation
                )
            }
        }
    }

    private fun clearAppLaunchPushNotification() {
        // The push fields are cleared only when a command is stored; the flag is reset in every
        // case, so a later resume takes the cancel-all branch.
        if (AppSettings.appLaunchPushCommand != null) {
            AppSettings.appLaunchPushId = null
            AppSettings.appLaunchPushIdType = null
            AppSettings.appLaunchPushTitle = null
            AppSettings.appLaunchPushCommand = null
        }
        launchFromNotification = false
    }

    /**
     * Reached only once fine location permission is granted, through the generated
     * requestLocationWithPermissionCheck.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun requestLocation() {
        LocationServices.getFusedLocationProviderClient(this).apply {
            lastLocation?.addOnSuccessListener {
                // A non-null location is delivered and the callback is cleared, so the failure
                // call just below finds null and does nothing. A null location leaves the callback
                // set, and it is then reported as a failure.
                if (it != null) {
                    locationCallback?.onSuccessUpdateLocation(it)
                    locationCallback = null
                }
                // location が null の場合は取得失敗として通知する
                locationCallback?.onFailureUpdateLocation()
                locationCallback = null
            }?.addOnFailureListener {
                locationCallback?.onFailureUpdateLocation()
                locationCallback = null
            } ?: run {
                // Runs when lastLocation or either listener call yields null, and reports failure
                // so the caller is not left waiting.
                locationCallback?.onFailureUpdateLocation()
                locationCallback = null
            }
        }
    }

    /**
     * The dialog cannot be dismissed without a choice: Allow resumes the permission request, and
     * Deny cancels it, which leads to onLocationDenied.
     */
    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showRationaleForLocation(request: PermissionRequest) {
        AlertDialog.Builder(this)
            .setPositiveButton("許可") { _, _ ->
                request.proceed()
            }
            .setNegativeButton("拒否") { _, _ ->
                request.cancel()
            }
            .setCancelable(false)
            .setTitle("位置情報許諾")
            .setMessage("現在位置の取得を行うため、位置情報にアクセスを行います")
            .create()
            .show()
    }

    /**
     * Both denial paths report failure and clear the pending callback, in the same way as a failed
     * lookup.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onLocationDenied() {
        locationCallback?.onFailureUpdateLocation()
        locationCallback = null
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onLocationNeverAskAgain() {
        locationCallback?.onFailureUpdateLocation()
        locationCallback = null
    }

    companion object {
        private val TAG = MainActivity::class.java.simpleName

        /**
         * Builds an intent without the notification-launch extra, so an activity started this way
         * treats the launch as normal.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }

    /**
     * Local integer ids for the runtime-built graph: 1 for the graph itself and 2 to 7 for tabs 1
     * to 6. These are not resource ids.
     */
    object nav_graph {
        const val id: Int = 1

        object dest {
            const val tab1: Int = 2
            const val tab2: Int = 3
            const val tab3: Int = 4
            const val tab4: Int = 5
            const val tab5: Int = 6
            const val tab6: Int = 7
        }
    }

    /**
     * First translates an MA1-style path to its ma2Path, and keeps the input when nothing matches.
     * A trailing ":" is matched against item.path plus ":", so "coupon:" matches an item whose
     * path is "coupon".
     */
    override fun navigate(path: String): Boolean {
        // 末尾に ":" がつく場合があるため[:]を加味して比較する
        val ma2Path = MA1CompatibleNavigation.values().firstOrNull { item ->
            when {
                path.endsWith(":") -> {
                    "${item.path}:" == path
                }
                else -> {
                    item.path == path
                }
            }
        }?.ma2Path ?: path

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.home_main_content_view) as NavHostFragment
        navHostFragment.navController
            .apply {
                // Debug logging only; the loop has no effect on navigation.
                graph.forEach {
                    if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                        Timber.d("path:${tabBarItemScreenType(it.id)}, id:${it.id}")
                    }
                }
            }
        // Finds the top-level graph destination whose tab's configured screen type equals ma2Path.
        // Destinations that are not tabs map to null and never match.
        val destinationId = navHostFragment.navController.graph.firstNotNullOfOrNull { destination ->
            when (tabIndex(destination.id)?.let { tabBarItemScreenType(it) } == ma2Path) {
                true -> destination.id
                false -> null
            }
        }
        // Returns true after navigating to a matching tab, and false when no tab's screen type
        // matches.
        return destinationId?.let {
            navHostFragment.navController.navigate(it)
            true
        } ?: false
    }

    /**
     * The URL is cleared before navigating, so a later onResume does not handle it again.
     */
    private fun navigateFromScheme(scheme: String) {
        AppSettings.appLaunchUrl = null
        NautilusNavigation.navigate(scheme)
    }

    /**
     * Each intent-creator method below forwards its arguments unchanged to
     * CoreAppIntentCreatorDispatcher and returns its result.
     */
    override fun createContentDetailActivityIntent(context: Context, content: ContentForView): Intent? =
        CoreAppIntentCreatorDispatcher.createContentDetailActivityIntent(context, content)

    override fun createCouponDetailActivityIntent(context: Context, coupon: CouponForView): Intent? =
        CoreAppIntentCreatorDispatcher.createCouponDetailActivityIntent(context, coupon)

    override fun createLotteryDetailActivityIntent(context: Context, lotteryId: Int): Intent =
        CoreAppIntentCreatorDispatcher.createLotteryDetailActivityIntent(context, lotteryId)

    override fun createShopDetailActivityIntent(context: Context, shopId: Int): Intent =
        CoreAppIntentCreatorDispatcher.createShopDetailActivityIntent(context, shopId)

    override fun createShopSearchTagActivityIntent(
        context: Context,
        selectedTagMap: Map<Int, List<ShopSearchTagForView>>,
        selectedPrefectureCodeList: List<Int>
    ): Intent {
        return CoreAppIntentCreatorDispatcher.createShopSearchTagActivityIntent(
            context,
            selectedTagMap,
            selectedPrefectureCodeList
        )
    }

    override fun createShopSearchWordActivityIntent(context: Context): Intent =
        CoreAppIntentCreatorDispatcher.createShopSearchWordActivityIntent(context)
}
