package com.seldedex.ma2.view

/**
 * An item that a list of the SDK shows; items that start a section carry its header title.
 */
interface NautilusRecyclerViewItem {
    val headerTitle: String?
}
