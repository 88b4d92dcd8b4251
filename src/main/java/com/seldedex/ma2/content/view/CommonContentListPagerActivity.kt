/*
 * Hosts the content pager in an activity and builds detail-screen intents for its list pages. The
 * companion object gives callers the intent that starts this activity.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.content.R

class CommonContentListPagerActivity : AppCompatActivity(), CommonContentListPagerActivityInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_common_content_list_pager)

        // On recreation the FragmentManager restores the pager fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            transactContentPagerFragment(R.id.container)
        }
    }

    public override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    override fun createContentDetailActivityIntent(context: Context, content: ContentForView): Intent? {
        // Returns null when the content has no contentId, so no detail screen can be opened for
        // that item.
        return content.contentId?.let {
            ContentDetailActivity.createIntent(context, it)
        }
    }

    companion object : CommonContentListPagerActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context) : Intent {
            return Intent(context, CommonContentListPagerActivity::class.java)
        }
    }
}
