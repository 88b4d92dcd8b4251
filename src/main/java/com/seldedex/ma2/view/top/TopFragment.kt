/*
 * Drives the top screen: a banner carousel, a member card area, a favorite-shop strip and a grid
 * of six navigation buttons. onViewCreated wires the views and view models, starts member
 * authentication from stored credentials and fetches favorites. observeViewModel then collects
 * three flows in the view's lifecycle scope to render favorites, network-error dialogs and member
 * status. When a screen opened through the shared result launcher returns, authentication runs
 * again and favorites are refreshed. The window attributes and the brightness captured at the
 * first view creation are shared by the point and premium barcode areas, whose taps toggle full
 * brightness.
 */
package com.seldedex.ma2.view.top

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import coil.Coil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.navigation.CoreAppNavigation
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.banner.Banner
import com.seldedex.ma2.banner.BannerAppLink
import com.seldedex.ma2.banner.BannerCategory
import com.seldedex.ma2.banner.BannerWebLink
import com.seldedex.ma2.banner.NautilusBanner
import com.seldedex.ma2.banner.NautilusBannerViewActionListener
import com.seldedex.ma2.codeimageproviders.NautilusUserInfoNW7CodeImageProvider
import com.seldedex.ma2.databinding.FragmentTopBinding
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.AyahadioAnalyticsEvent
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.view.browser.NautilusWebHelper
import com.seldedex.ma2.view.browser.URLBrowseType
import com.seldedex.ma2.view.login.LoginActivity
import com.seldedex.ma2.view.other.OtherActivity
import com.seldedex.ma2.view.search.SearchShopActivity
import com.seldedex.ma2.viewmodel.LoginViewModel
import com.seldedex.ma2.viewmodel.TopViewModel
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

class TopFragment : Fragment(), NautilusBannerViewActionListener,
        ThumbnailAdapter.OnFavoriteAddListener {

    private lateinit var topViewModel: TopViewModel
    private lateinit var loginViewModel: LoginViewModel
    private var preBrightness = 0.0f
    private var params: WindowManager.LayoutParams? = null

    private var _binding: FragmentTopBinding? = null
    /**
     * Throws unless called between onCreateView and onDestroyView, because _binding is only
     * non-null in that window.
     */
    private val binding get() = _binding!!

    private var favoriteShopRecyclerAdapter: ThumbnailAdapter? = null
    /**
     * Each entry pairs a shop thumbnail with its tap action. observeViewModel refills this same
     * list object in place and then notifies the adapter, so the reference handed to the adapter
     * never changes.
     */
    private val favoriteShopList = mutableListOf<Pair<Thumbnail, () -> Unit>>()

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. The callback ignores the result code. Unlike onViewCreated,
     * it re-authenticates whenever only a card number is stored, then refetches favorites, so
     * returning from login, settings or shop search refreshes both areas.
     */
    private val startActivityForResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            AppSettings.loadUserCardNumber()?.let { cardNumber ->
                loginViewModel.memberAuth(
                    cardNumber,
                    AppSettings.loadUserPinNumber(),
                    AppSettings.loadUserBirthNumber()
                )
            }
            topViewModel.fetchFavoriteShop()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTopBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadListBanner(listener = this)

        // Favorites are requested here; the result arrives through favoriteShopThumbnailList in
        // observeViewModel.
        topViewModel = ViewModelProvider(this).get(TopViewModel::class.java).also {
            it.fetchFavoriteShop()
        }
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java).also {
            // Authenticates only when a card number is stored together with at least one of the
            // PIN or birth number. The `!!` below relies on this check, since the settings are
            // read again rather than cached.
            if(AppSettings.loadUserCardNumber() != null &&
                (AppSettings.loadUserPinNumber() != null || AppSettings.loadUserBirthNumber() != null)) {
		it.memberAuth(
                    AppSettings.loadUserCardNumber()!!,
                    AppSettings.loadUserPinNumber(),
                    AppSettings.loadUserBirthNumber()
                )
            }
	}
        favoriteShopRecyclerAdapter =
            ThumbnailAdapter(
                imageLoader = Coil.imageLoader(requireActivity()),
                thumbnailList = favoriteShopList
            ).also {
                it.setOnFavoriteAddListener(this)
            }
        binding.toolbar.menu?.let {
            // Adds the "other" item under MENU_OTHER. Returning true from the click listener marks
            // the click as handled.
            it.add(Menu.NONE, MENU_OTHER, Menu.NONE, "その他").apply {
                setIcon(R.drawable.ic_menu_other)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setOnMenuItemClickListener {
                    startActivityForResult.launch(OtherActivity.createIntent(requireActivity()))
                    true
                }
            }
        }
        binding.btnCardNonMember.setOnClickListener {
            startActivityForResult.launch(LoginActivity.createIntent(requireActivity()))
        }
        binding.rvFavoriteShop.apply {
            adapter = favoriteShopRecyclerAdapter
            layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        }
        //Menu処理
        val adapterMenu = TopNavButtonListAdapter(arrayListOf(
            NavButton(navButtonImage = R.drawable.ico_notice, navButtonName = "お知らせ"),
            NavButton(navButtonImage = R.drawable.ico_coupon, navButtonName = "クーポン"),
            NavButton(navButtonImage = R.drawable.ico_advertising, navButtonName = "チラシ"),
            NavButton(navButtonImage = R.drawable.ico_shop, navButtonName = "店舗検索"),
            NavButton(navButtonImage = R.drawable.ico_shopping, navButtonName = "ネットショップ"),
            NavButton(navButtonImage = R.drawable.ico_reform, navButtonName = "リフォームディオ")
        ))
        binding.rvNavButtons.apply {
            adapterMenu.topNavItemClick = (object :TopNavButtonListAdapter.TopNavItemClick{
                override fun onClick(itemView: View, position: Int) {
                    // Positions follow the order of the NavButton list above, so reordering or
                    // inserting buttons means changing these indices. A position outside 0–5 does
                    // nothing.
                    when(position) {
                        0 -> NautilusNavigation.navigate(CoreAppNavigation.NOTIFICATION_LIST.path)
                        1 -> NautilusNavigation.navigate(CoreAppNavigation.COUPON_LIST.path)
                        2 -> {
                            openUrl("https://www.store-chain.example/store/index.php")
                            NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.TapFlyer())
                        }
                        // Opened through the result launcher, unlike the URL buttons, so returning
                        // from shop search also refreshes favorites and authentication.
                        3 -> startActivityForResult.launch(SearchShopActivity.createIntent(requireActivity()))
                        4 -> {
                            openUrl("https://www.online-store.example/")
                            NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.TapOnlineStore())
                        }
                        5 -> {
                            openUrl("https://www.store-chain.example/reform/")
                            NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.TapReformDio())
                        }
                    }
                }
            })
            adapter = adapterMenu
            layoutManager =
                GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
            setNestedScrollingEnabled(false)
        }
        binding.favoriteShopEmpty.imgFavoritePlus.setOnClickListener {
            startActivityForResult.launch(SearchShopActivity.createIntent(requireActivity()))
        }
        // params is the window's attribute object, edited by the barcode brightness toggles.
        // preBrightness is the value at the first view creation; -1 (BRIGHTNESS_OVERRIDE_NONE) means the
        // system setting applies.
        if (params == null) {
            // params outlives the view when the fragment is kept and its view is recreated. The
            // system brightness is therefore captured only the first time, before a barcode tap
            // can have set it to 1.0.
            preBrightness = requireActivity().window.attributes.screenBrightness
        }
        // Re-read on every view creation so the toggles below edit the current window's
        // attributes.
        params = requireActivity().window.attributes
        observeViewModel()
    }

    private fun observeViewModel() {
        // All three collections run in the view lifecycle scope, so they stop at onDestroyView
        // before _binding is cleared.
        topViewModel.favoriteShopThumbnailList.onEach { list ->
            favoriteShopList.clear()
            favoriteShopList.addAll(list.map { shop ->
                Pair<Thumbnail, () -> Unit>(shop) {
                    "Link -> ${shop.link}".loge(logTag = "BAE")
                    // A shop with no link does nothing when tapped.
                    shop.link?.let { link ->
                        NautilusWebHelper.launchUrl(
                            requireActivity(),
                            link,
                            URLBrowseType.CHROME_CUSTOM_TABS
                        )
                    }
                }
            })
            favoriteShopRecyclerAdapter?.notifyDataSetChanged()

            // A null or empty list hides the strip and its title and shows the empty placeholder
            // instead. One shop or more reverses that.
            val hasFavoriteShop = !list.isNullOrEmpty()
            binding.rvFavoriteShop.visibility = if (hasFavoriteShop) View.VISIBLE else View.GONE
            binding.textFavoriteShopListTitle.visibility = if (hasFavoriteShop) View.VISIBLE else View.GONE
            binding.favoriteShopEmpty.root.visibility = if (hasFavoriteShop) View.GONE else View.VISIBLE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Only `true` values reach this block, so an emitted `false` shows no dialog. The OK
        // button only dismisses the dialog.
        loginViewModel.internetError.InternetErrorFilterFlow().onEach {
            MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_rounded)
                .setTitle(R.string.dialog_network_error_title)
                .setMessage(R.string.dialog_network_error_content)
                .setPositiveButton(android.R.string.ok) { dialog, which -> }
                .show()
            NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowLoginAuthenticationErrorDialog())
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        loginViewModel.memberAuthList.onEach { list ->
            list.forEach {
                // An entry counts as an error only when both the message and the code are
                // non-null. Otherwise its memberState decides the UI.
                if(it.errorMessage != null && it.errorCode != null) {
                    MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_rounded)
                        .setMessage(it.errorMessage)
                        .setPositiveButton(android.R.string.ok) { _, _ -> }
                        .show()
                    NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowLoginAuthenticationErrorDialog())
                    // Clears the stored value so this error is not handled again on a later
                    // emission. The forEach still finishes the list it is iterating.
                    loginViewModel.memberAuthList.value = emptyList()
                } else {
                    // memberState 0 is a valid member. Every other value falls to the else branch.
                    when(it.memberState) {
                        // valid member
                        0 -> {
                            // memberType values other than 0, 1 and 2 leave the member views
                            // unchanged.
                            when (it.memberType) {
                                // card not logged in yet
                                0 -> {
                                    binding.memberStatusNotLoggedIn.visibility = View.VISIBLE
                                    binding.memberStatusLoggedInPoint.visibility =  View.GONE
                                    binding.memberStatusLoggedInPremium.visibility = View.GONE
                                }
                                // point member
                                1 -> {
                                    binding.memberStatusNotLoggedIn.visibility = View.GONE
                                    binding.memberStatusLoggedInPoint.visibility =  View.VISIBLE
                                    binding.memberStatusLoggedInPremium.visibility = View.GONE
                                    // Groups thousands with the default locale's separator; for
                                    // example, 12345 points shows as "12,345".
                                    val df = DecimalFormat("#,###")
                                    binding.textAyakaPoint.text = df.format(it.memberPoint)

                                    // toggles full screen brightness for the barcode
                                    binding.memberStatusLoggedInPoint.setOnClickListener {
                                        "memberStatusLoggedInPoint ${preBrightness}".loge(logTag = "BAE")
                                        // Tapping toggles full brightness. If it isn't 1.0 it
                                        // becomes 1.0, otherwise it goes back to preBrightness;
                                        // with a system brightness of -1, taps go -1 → 1.0 → -1.
                                        // Writing the attributes back to the window is what
                                        // applies the change.
                                        params?.let {
                                            if(it.screenBrightness != 1.0f) {
                                                it.screenBrightness = 1.0f
                                            } else {
                                                it.screenBrightness = preBrightness
                                            }
                                            requireActivity().window.attributes = it
                                        }
                                    }

                                    // With no member number, no barcode is drawn and no analytics
                                    // user id is set.
                                    it.memberNumber?.let { memberNumber ->
                                        val codeStr = "A${memberNumber}A"
                                        // The code image is drawn at the view's measured size, so
                                        // drawing waits until the view has been laid out with a
                                        // non-zero width and height. The number is wrapped in "A"
                                        // at both ends before it is encoded.
                                        binding.imgPointBarcode.afterMeasured {
                                            (binding.imgPointBarcode as ImageView).let {view ->
                                                NautilusUserInfoNW7CodeImageProvider().provideCodeImage(codeStr, view.width, view.height)?.also { bitmap ->
                                                    view.setImageBitmap(bitmap)
                                                    // The number text is set only when the provider
                                                    // returns a bitmap.
                                                    binding.textPointBarcode.text = memberNumber
                                                }
                                            }
                                        }
                                        NautilusAnalytics.setUserId(memberNumber)
                                    }
                                }
                                // premium member
                                2 -> {
                                    // Mirrors the point-member branch, using the premium views,
                                    // point text and barcode.
                                    binding.memberStatusNotLoggedIn.visibility = View.GONE
                                    binding.memberStatusLoggedInPoint.visibility =  View.GONE
                                    binding.memberStatusLoggedInPremium.visibility = View.VISIBLE
                                    val df = DecimalFormat("#,###")
                                    binding.textAyakaPremiumPoint.text = df.format(it.memberPoint)

                                    // toggles full screen brightness for the barcode
                                    binding.memberStatusLoggedInPremium.setOnClickListener {
                                        "memberStatusLoggedInPremium ${preBrightness}".loge(logTag = "BAE")
                                        params?.let {
                                            if(it.screenBrightness != 1.0f) {
                                                it.screenBrightness = 1.0f
                                            } else {
                                                it.screenBrightness = preBrightness
                                            }
                                            requireActivity().window.attributes = it
                                        }
                                    }

                                    it.memberNumber?.let { memberNumber ->
                                        val codeStr = "A${memberNumber}A"
                                        binding.imgPremiumBarcode.afterMeasured {
                                            (binding.imgPremiumBarcode as ImageView).let {view ->
                                                NautilusUserInfoNW7CodeImageProvider().provideCodeImage(codeStr, view.width, view.height)?.also { bitmap ->
                                                    view.setImageBitmap(bitmap)
                                                    binding.textPremiumBarcode.text = memberNumber
                                                }
                                            }
                                        }
                                        NautilusAnalytics.setUserId(memberNumber)
                                    }
                                }
                            }
                        }
                        else -> {
                            // Any state other than 0 resets to the not-logged-in card and shows a
                            // dialog. State 1 uses the disabled message, and every other state
                            // uses the generic one.
                            binding.memberStatusNotLoggedIn.visibility = View.VISIBLE
                            binding.memberStatusLoggedInPoint.visibility =  View.GONE
                            binding.memberStatusLoggedInPremium.visibility = View.GONE
                            // state 1: member is disabled
                            val errorMessage = if(it.memberState == 1) {
                                getString(R.string.dialog_login_status_disabled_error_content)
                            } else {
                                getString(R.string.dialog_login_other_case_error_content)
                            }
                            MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_rounded)
                                .setMessage(errorMessage)
                                .setPositiveButton(android.R.string.ok) { _, _ -> }
                                .show()
                        }
                    }
                }
                "Member Status -> ${it.memberState}".loge(logTag = "BAE")
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onFavoriteAddClick() {
        // The add-favorite tap uses the same launcher as the other shop-search entry points, so
        // favorites and authentication refresh on return.
        startActivityForResult.launch(SearchShopActivity.createIntent(requireActivity()))
    }

    override fun onClickBannerExternalLink(banner: Banner, link: BannerWebLink): Boolean {
        // External links get no handling here; this returns false to the banner view.
        return false
    }

    override fun onClickBannerInAppLink(banner: Banner, link: BannerAppLink) {
        // A link with no transParam does nothing.
        link.transParam?.let {
            NautilusNavigation.navigate(it)
        }
    }

    /**
     * Opens the link in a Custom Tab showing the page title. Returns true even when linkUrl is
     * null and nothing is opened.
     */
    override fun onClickBannerInternalLink(banner: Banner, link: BannerWebLink): Boolean {
        link.linkUrl?.let { url ->
            val customTabsIntent = CustomTabsIntent.Builder().run {
                setShowTitle(true)
                build()
            }
            customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
        }
        return true
    }

    /**
     * Clears the container, then checks connectivity on the main dispatcher. When offline, it
     * shows a dialog that can't be cancelled and whose OK sends the task back, finishes and
     * removes it, and exits the process. When online, it adds the carousel with the given category
     * and listener; onViewCreated passes a null category.
     */
    private fun loadListBanner(category: BannerCategory? = null, listener: NautilusBannerViewActionListener? = null) {
        binding.containerCampaign.apply {
            removeAllViews()
            CoroutineScope(Job() + Dispatchers.Main).launch {
                if (!NetworkUtil.isOnline(requireContext())) {
                    MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_rounded)
                        .setCancelable(false)
                        .setTitle(R.string.dialog_network_error_title)
                        .setMessage(R.string.dialog_network_error_content)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            requireActivity().moveTaskToBack(true)
                            requireActivity().finishAndRemoveTask()
                            System.exit(0)
                        }
                        .show()
                    // Skips adding the carousel while offline.
                    return@launch
                }
                // If no carousel view is returned, the container stays empty.
                NautilusBanner.getBannerCarouselView(requireContext())?.let {
                    it.setCurrentBannerCategory(category)
                    it.setBannerActionListener(listener)
                    addView(it)
                }
            }
        }
    }

    private fun openUrl(url: String) {
        val customTabsIntent = CustomTabsIntent.Builder().apply {
            setShowTitle(true)
        }.build()
        customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
    }

    override fun onResume() {
        super.onResume()
        // Counts as logged in when a non-empty PIN or birth number is stored; the card number
        // isn't checked. For example, a stored birth number alone makes isLoggedIn true.
        val isLoggedIn = !AppSettings.loadUserPinNumber().isNullOrEmpty() || !AppSettings.loadUserBirthNumber().isNullOrEmpty()
        NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowTopPage(isLoggedIn))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held by the fragment. Any later
        // use of binding throws.
        _binding = null
    }

    companion object {
        /**
         * Item id given to the "other" toolbar menu entry.
         */
        private const val MENU_OTHER = 0
        @JvmStatic
        fun newInstance() = TopFragment()
    }
}

/**
 * Registers a global layout listener and ignores every layout pass until both measured dimensions
 * are positive. On the first such pass it removes itself and runs f exactly once. If the view
 * never gets a positive size, f never runs and the listener stays registered.
 */
private fun <T: View> T.afterMeasured(f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

// Logs at error level when the configured log level allows it
private fun String.loge(logTag: String) {
    if (LogLevel.Error.canLogging(Plank.logLevel)) {
        Timber.tag(logTag).e(this)
    }
}
