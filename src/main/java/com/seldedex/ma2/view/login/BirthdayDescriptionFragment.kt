/*
 * Shows a static help page from its layout alone; the fragment inflates it and sets the login
 * toolbar's title.
 */
package com.seldedex.ma2.view.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.seldedex.ma2.R
import com.seldedex.ma2.databinding.FragmentBirthdayDescriptionBinding

/**
 * 生年月日の説明画面, opened from the birthday help link of the login screen.
 */
class BirthdayDescriptionFragment : Fragment() {

    /**
     * The binding is dropped once the root is returned, because nothing reads the views later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentBirthdayDescriptionBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Hosted by anything other than LoginActivity, the cast yields null and no title is set.
        super.onViewCreated(view, savedInstanceState)
        (activity as? LoginActivity)?.supportActionBar?.title = getString(R.string.title_birthday_description)
    }
}
