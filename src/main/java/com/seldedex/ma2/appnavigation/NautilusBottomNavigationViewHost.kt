package com.seldedex.ma2.appnavigation

/**
 * An activity that shows screens as bottom-navigation tabs. NautilusNavigation offers it a path
 * first; it returns true when one of its tabs took the path.
 */
interface NautilusBottomNavigationViewHost {
    fun navigate(path: String): Boolean
}
