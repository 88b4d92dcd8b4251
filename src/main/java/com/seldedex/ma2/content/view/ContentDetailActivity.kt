/*
 * Hosts the content detail screen. Callers get a launch Intent from the companion's createIntent,
 * which stores the content id as an extra through putContentId. onCreate inflates the layout and
 * puts the detail fragment into R.id.container.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.content.R

class ContentDetailActivity : AppCompatActivity(), ContentDetailActivityInterface {
    companion object : ContentDetailActivityInterface.Builder {
        /**
         * Lets Java callers write ContentDetailActivity.createIntent(...) without going through
         * Companion.
         */
        @JvmStatic
        override fun createIntent(context: Context, contentId: Int): Intent =
                Intent(context, ContentDetailActivity::class.java).apply {
                    putContentId(contentId)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_detail)
        // Runs only on first creation; on recreation the restored fragment in the container is
        // kept.
        if (savedInstanceState == null) {
            transactContentDetailFragment(R.id.container)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow closes this screen directly, and the super call's result is still
        // returned as the handled flag.
        finish()
        return super.onSupportNavigateUp()
    }
}
