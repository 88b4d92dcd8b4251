/*
 * Shows the bundled terms-of-use text under a toolbar and logs an analytics event on every resume.
 * onCreateView creates the binding, onViewCreated sets up the toolbar and loads the text, and
 * onDestroyView clears the binding, so binding is only valid between those callbacks.
 */
package com.seldedex.ma2.view.termofuse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.databinding.FragmentTermOfUseBinding

class TermsOfUseFragment : Fragment() {

    /**
     * 表示に使うtext fileの位置
     */
    private val termsOfUseAssetsFileName = "terms_of_use.txt"

    private var _binding: FragmentTermOfUseBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTermOfUseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {
            setHasOptionsMenu(true)
            toolbar.title = getString(R.string.other_list_term_of_use)
            toolbar.setNavigationOnClickListener {
                (requireActivity() as? AppCompatActivity)?.onSupportNavigateUp()
            }
            (requireActivity() as? AppCompatActivity)?.let {
                it.setSupportActionBar(toolbar)
                // In a task-root activity, the up arrow shows only when a back stack entry can be
                // popped; in any other activity it always shows.
                if (it.isTaskRoot) {
                    if (it.supportFragmentManager.backStackEntryCount > 0) {
                        it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    } else {
                        it.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    }
                } else it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
            // The whole asset is read into one string and use closes the reader; with no context
            // the text stays unset.
            context?.let { context ->
                val text = context.assets.open(termsOfUseAssetsFileName).bufferedReader().use {
                        r -> r.readText()
                }
                binding.textTermOfUse.text = text
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen again, even from the background, sends the event again.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowTermsOfUse())
    }

    // onDestroyViewあたりで解放しないと、Fragmentの寿命に引きずられてOGが生き残っちゃう可能性ある
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
