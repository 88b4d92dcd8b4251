package com.seldedex.ma2.view

/**
 * What a list screen shows; [NautilusListStateView.state] takes it.
 */
enum class ListLoadState {
    /** The list is loading: the loading indicator and its text show. */
    LOADING,

    /** The list has items: the state view hides and the list shows. */
    LOADED,

    /** The list loaded with no items: the empty title and message show. */
    EMPTY,

    /** The list failed to load: the error title and message show with the reload button. */
    ERROR,
}
