/*
 * After setting its layout, calls transactFavoriteContentListFragment with R.id.container and
 * builds detail-screen intents for tapped items. createContentDetailActivityIntent returns null
 * when the item has no contentId. The companion implements the Builder, and @JvmStatic lets Java
 * call createIntent as a static method.
 */
package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.content.R
import kotlin.jvm.JvmStatic

class FavoriteContentListActivity : AppCompatActivity(), FavoriteContentListActivityInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite_content_list)
        transactFavoriteContentListFragment(R.id.container)
    }

    override fun createContentDetailActivityIntent(
        context: Context,
        content: ContentForView
    ): Intent? {
        return ContentDetailActivity.createIntent(
            context = context,
            contentId = content.contentId ?: return null
        )
    }

    companion object : FavoriteContentListActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context): Intent =
            Intent(context, FavoriteContentListActivity::class.java)
    }
}
