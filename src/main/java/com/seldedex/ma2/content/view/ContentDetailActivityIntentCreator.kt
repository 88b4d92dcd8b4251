package com.seldedex.ma2.content.view

import android.content.Context
import android.content.Intent

/**
 * Builds the intent that opens the detail screen of a content tapped in a list; null opens nothing.
 * The list screens look for it on their activity, then on their parent fragment.
 */
interface ContentDetailActivityIntentCreator {
    fun createContentDetailActivityIntent(context: Context, content: ContentForView): Intent?
}
