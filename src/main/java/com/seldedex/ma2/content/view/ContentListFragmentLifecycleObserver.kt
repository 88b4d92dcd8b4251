/*
 * Opens the content detail screen and delivers its result through an ActivityResultRegistry.
 * onCreate registers the launcher under the key "contentDetail" for the owner's lifecycle, so
 * startContentDetailActivity works only after onCreate has run. Null results are dropped. Other
 * results go to the subclass, with a null category list turned into an empty one.
 */
package com.seldedex.ma2.content.view

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.seldedex.ma2.content.viewmodel.ContentEvent

abstract class ContentListFragmentLifecycleObserver(
    private val registry: ActivityResultRegistry
) : DefaultLifecycleObserver {
    private lateinit var startForResult: ActivityResultLauncher<Intent>

    override fun onCreate(owner: LifecycleOwner) {
        startForResult = registry.register(
            "contentDetail",
            owner,
            ContentDetailFragment.ContentDetailResultContract()
        ) {
            if (it != null) onContentDetailResult(it.contentId, it.categoryIdList.orEmpty())
        }
    }

    protected abstract fun onContentDetailResult(contentId: Int, categoryIdList: List<Int>)

    fun startContentDetailActivity(contentDetailActivityIntent: Intent) {
        startForResult.launch(contentDetailActivityIntent)
    }
}
