/*
 * Shows the membership agreement, whose two buttons move through LoginActivity's nav graph.
 * Agreeing follows the action to new registration, and declining pops the back stack. The binding
 * exists only between onCreateView and onDestroyView.
 */
package com.seldedex.ma2.view.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.seldedex.ma2.R
import com.seldedex.ma2.databinding.FragmentMemberShipAgreementBinding

/**
 * 会員規約画面. Agreeing leads to NewRegistrationFragment; not agreeing goes back to the login.
 */
class MemberShipAgreementFragment : Fragment() {

    private var _binding: FragmentMemberShipAgreementBinding? = null
    /**
     * The !! throws when the binding is read outside that window.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMemberShipAgreementBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? LoginActivity)?.supportActionBar?.title = getString(R.string.title_member_ship_agreement)
        binding.memberShipAgreementButton.setOnClickListener {
            // The action id must exist on the current destination in the nav graph, or navigate
            // throws.
            findNavController().navigate(R.id.action_memberShipAgreement_to_newRegistration)
        }
        binding.memberShipNotAgreementButton.setOnClickListener {
            // Pops this page and returns to the destination below it.
            findNavController().popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view hierarchy while the fragment waits on the back
        // stack.
        _binding = null
    }
}
