/*
 * Supplies the fragment's host activity's default ViewModel factory, as a function object.
 */
package com.seldedex.ma2.coupon.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * ActivityからViewModelProvider.Factoryの解決を行う。
 */
internal class ActivityDefaultFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

    /**
     * requireActivity throws IllegalStateException unless the fragment is attached.
     */
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
