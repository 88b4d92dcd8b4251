package com.seldedex.ma2.messaging

import java.net.URL

/**
 * The app's side of a tapped in-app message: it opens an in-app route, and may take over URLs
 * (otherwise they open in Custom Tabs).
 */
interface NautilusTransactionListener {
    fun invokeInAppTransition(transitionParams: String)
    fun transactUrl(url: URL)
    fun isAppHandlingTransactUrl(url: URL): Boolean
}
