package com.seldedex.ma2.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.databinding.FragmentInAppBrowserContainerBinding
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserOption
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserSetting

/**
 * A destination of the app's navigation graph (a bottom tab) that shows a web page in a
 * [NautilusInAppBrowserFragment]. The destination has no arguments of its own, so the path comes
 * from the [ARGS_PATH] argument when there is one, and otherwise from the config of its tab,
 * `app_tab_bar_item_N_screen`, the tab being the destination's place in the graph. A path
 * `web:<redirect key>` opens the redirect page with the user's identity and login cookie; any
 * other path is the URL of the page.
 */
class InAppBrowserContainerFragment : Fragment() {

    companion object {
        const val ARGS_PATH = "path"
        private const val REDIRECTOR_PREFIX = "web:"
    }

    private var binding: FragmentInAppBrowserContainerBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentInAppBrowserContainerBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val containerId = binding?.containerInAppBrowser?.id ?: return
        if (childFragmentManager.findFragmentById(containerId) != null) return
        val path = screenPath()?.takeIf { it.isNotBlank() } ?: return
        childFragmentManager.beginTransaction()
            .replace(containerId, createBrowserFragment(path))
            .commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun screenPath(): String? = arguments?.getString(ARGS_PATH) ?: tabScreenPath()

    /**
     * The screen path of the tab this fragment stands for; tabs are the graph's destinations in
     * the order of their ids, the first being tab 1.
     */
    private fun tabScreenPath(): String? {
        val navController = runCatching { findNavController() }.getOrNull() ?: return null
        val destinationId = navController.currentDestination?.id ?: return null
        val tabIndex = navController.graph.map { it.id }.sorted().indexOf(destinationId) + 1
        if (tabIndex == 0) return null
        return NautilusConfig.getValueForKey("app_tab_bar_item_${tabIndex}_screen", "").stringValue
    }

    private fun createBrowserFragment(path: String): NautilusInAppBrowserFragment =
        if (path.startsWith(REDIRECTOR_PREFIX)) {
            NautilusInAppBrowserFragment.newInstanceForRedirector(
                redirectKey = path.removePrefix(REDIRECTOR_PREFIX),
                nautilusInAppBrowserSetting = NautilusInAppBrowserSetting(
                    pId = NautilusIdentify.currentUser?.pId,
                    cId = NautilusIdentify.currentCId,
                    appName = NautilusApp.nautilusAppInfo.appName
                ),
                option = NautilusInAppBrowserOption(title = null, enableLoginCookie = true)
            )
        } else {
            NautilusInAppBrowserFragment.newInstanceForWebPage(
                Uri.parse(path),
                NautilusInAppBrowserSetting(),
                NautilusInAppBrowserOption(title = null, enableLoginCookie = false)
            )
        }
}
