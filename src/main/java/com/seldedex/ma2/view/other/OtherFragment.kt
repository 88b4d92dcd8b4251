/*
 * Builds the other screen: a toolbar and a RecyclerView whose rows each pair a label with an
 * action. onViewCreated builds the row list, wires the toolbar's Up button and attaches the
 * adapter. A tapped row's lambda either navigates through the NavController found from this
 * fragment's view, starts another activity, or opens a page in a Custom Tab via openUrl. The
 * binding lives only between onCreateView and onDestroyView, and onResume logs a screen-show
 * analytics event.
 */
package com.seldedex.ma2.view.other

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.databinding.FragmentOtherBinding
import com.seldedex.ma2.util.AyahadioAnalyticsEvent
import com.seldedex.ma2.view.search.SearchShopActivity

/**
 * その他画面
 */
class OtherFragment : Fragment() {

    private var _binding: FragmentOtherBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentOtherBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order of additions is the display order, since the adapter shows list index N at
     * position N. The lambdas capture view and run only when a row is tapped, so navigation goes
     * through the NavController that owns this view.
     */
    private fun createOtherListAdapter(view: View): OtherListAdapter {
        val otherList: MutableList<Pair<String, () -> Unit>> = mutableListOf()

        // 先頭の空項目（タップしても何もしない）
        otherList.add(Pair("", {}))

        // お気に入り店舗
        otherList.add(Pair(getString(R.string.other_list_favorite_shop)) {
            view.findNavController().navigate(R.id.actionFavoriteShop)
        })

        // 店舗検索
        otherList.add(Pair(getString(R.string.other_list_search_shop)) {
            startActivity(SearchShopActivity.createIntent(requireActivity()))
        })

        // プッシュ通知履歴
        otherList.add(Pair(getString(R.string.other_list_push_notification_history)) {
            view.findNavController().navigate(R.id.actionNotification)
        })

        // ホームページ
        otherList.add(Pair(getString(R.string.other_list_home_page)) {
            openUrl("https://www.shop.example/")
        })

        // リフォーム
        otherList.add(Pair(getString(R.string.other_list_reform)) {
            openUrl("https://www.shop.example/reform/")
            // This is the only link row that also logs an analytics event, sent after the tab has
            // been asked to open.
            NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.TapReformDio())
        })

        // カード切り替え
        otherList.add(Pair(getString(R.string.other_list_switch_card)) {
            view.findNavController().navigate(R.id.actionLogin)
        })

        // 利用規約
        otherList.add(Pair(getString(R.string.other_list_term_of_use)) {
            view.findNavController().navigate(R.id.actionTermsOfUse)
        })

        // プライバシーポリシー
        otherList.add(Pair(getString(R.string.other_list_privacy_policy)) {
            openUrl(requireActivity().getString(R.string.ayahadio_privacy_policy_url))
        })

        // お問い合わせ
        otherList.add(Pair(getString(R.string.other_list_inquiry)) {
            openUrl(requireActivity().getString(R.string.ayahadio_contact_url))
        })

        // アンケート
        otherList.add(Pair(getString(R.string.other_list_questionnaire)) {
            view.findNavController().navigate(R.id.actionUserAttribute)
        })

        // オープンソースライセンス
        otherList.add(Pair(getString(R.string.other_list_open_source_license)) {
            // The title is set before startActivity so that the licenses screen opens under the
            // same label as this row.
            OssLicensesMenuActivity.setActivityTitle(getString(R.string.other_list_open_source_license))
            startActivity(
                    Intent(
                            context,
                            OssLicensesMenuActivity::class.java
                    )
            )
        })

        return OtherListAdapter(otherList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = createOtherListAdapter(view)

        // Lets this fragment take part in the options menu of the activity, whose action bar
        // becomes the toolbar below.
        setHasOptionsMenu(true) // オプションメニューあるよ
        binding.toolbar.run {
            title = getString(R.string.title_other)
            setNavigationOnClickListener {
                // Delegates to the activity, so the toolbar's Up button follows the same
                // navigateUp path as the ActionBar's.
                navigateUpFrom(this@OtherFragment)
            }
            val toolbar = this
            (requireActivity() as? AppCompatActivity)?.run {
                // The fragment's toolbar replaces the activity's action bar, so supportActionBar
                // below refers to it.
                setSupportActionBar(toolbar)
                //戻るボタン表示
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

        binding.rvOtherList.run {
            // The left side needs this. to name the RecyclerView property. The bare adapter on the
            // right resolves to the local val built above.
            this.adapter = adapter
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * The safe cast yields null for a host that is not an AppCompatActivity, and then the tap does
     * nothing.
     */
    private fun navigateUpFrom(fragment: Fragment) {
        (fragment.requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
    }

    override fun onDestroyView() {
        // Dropping the reference lets the view hierarchy be freed while the fragment instance
        // itself survives, for example on the back stack.
        _binding = null
        super.onDestroyView()
    }

    private fun openUrl(url: String) {
        // Uri.parse does not validate the string. launchUrl opens it in a Custom Tab that shows
        // the page title in its toolbar.
        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .build()
        customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a row's screen logs the event again.
        NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowOtherScreens())
    }
}
