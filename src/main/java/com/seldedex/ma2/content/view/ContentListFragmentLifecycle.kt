package com.seldedex.ma2.content.view

/**
 * A fragment that hosts content lists and lends them its observer, through which they open the
 * detail screen and hear its result.
 */
interface ContentListFragmentLifecycle {
    val contentListFragmentLifecycleObserver: ContentListFragmentLifecycleObserver
}
