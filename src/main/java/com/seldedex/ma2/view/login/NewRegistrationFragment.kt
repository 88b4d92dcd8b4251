/*
 * Collects a four-character PIN for a new member registration, hashes it with SHA-256 and sends
 * only the hash to RegistrationViewModel. Results come back on two flows that are collected only
 * while the view exists. A true network-error value shows a dialog. Each registration response
 * either shows the server's error message, or saves the user code and PIN hash to AppSettings and
 * then finishes the host activity. The submitted hash is kept in a field so that the save step
 * stores exactly what was sent.
 */
package com.seldedex.ma2.view.login

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.databinding.FragmentNewRegistrationBinding
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.AyahadioAnalyticsEvent
import com.seldedex.ma2.util.HashUtil
import com.seldedex.ma2.viewmodel.RegistrationViewModel
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

class NewRegistrationFragment : Fragment() {
    private var _binding: FragmentNewRegistrationBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private lateinit var registrationViewModel: RegistrationViewModel
    /**
     * Recomputed on every text change, and true only when the text is exactly four ASCII digits.
     */
    private var isValidate = false
    /**
     * Null until the first valid submit, and overwritten by each later submit.
     */
    private var registeredPinCode: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewRegistrationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as LoginActivity).supportActionBar?.let {
            it.title = getString(R.string.title_new_registration)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // Passing this scopes the view model to the fragment, so it survives configuration changes
        // but is not shared with the activity.
        registrationViewModel = ViewModelProvider(this)[RegistrationViewModel::class.java]
        binding.editPinCode.addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val pinCode = binding.editPinCode.text.toString()
                validate(pinCode)
            }

            override fun beforeTextChanged(s: CharSequence,
                                           start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence,start: Int, before: Int, count: Int) {
            }
        })

        binding.btnNewRegistration.setOnClickListener {
            if(isValidate) {
                // Only the hash leaves this method, and the log line below contains no PIN
                // material.
                val pinCode = HashUtil.hashString("SHA-256", binding.editPinCode.text.toString())

                val log =
                    "Registration API Pin Code submitted"
                if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                    Timber.d(log)
                }

                // Stored before the request so that the success handler saves the same hash even
                // if the field is edited while the request is running.
                registeredPinCode = pinCode
                registrationViewModel.memberRegister(pinCode)
            } else {
                // The button is enabled at length four, so input like "12a4" or full-width digits
                // reaches this branch and shows the error dialog. Empty text shows no dialog.
                val pinCode = binding.editPinCode.text!!
                if(pinCode.isNotEmpty()) {
                    MaterialAlertDialogBuilder(
                        requireActivity(),
                        R.style.MaterialAlertDialog_rounded
                    )
                        .setTitle(R.string.dialog_login_input_pin_code_error_content)
                        .setPositiveButton(android.R.string.ok) { _, _ -> }
                        .show()
                    NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowRegistrationErrorDialog())
                }
            }
        }

        observeViewModel()
    }

    private fun observeViewModel() {
        // filter drops false emissions, so only true shows the dialog. launchIn on the view
        // lifecycle scope cancels collection when the view is destroyed.
        registrationViewModel.internetError.filter { it }
            .onEach {
                MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_rounded)
                    .setTitle(R.string.dialog_network_error_title)
                    .setMessage(R.string.dialog_network_error_content)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .show()
                NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowRegistrationErrorDialog())
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)


        // Each emission is a list, and every element is handled on its own. An element counts as
        // an error only when both errorMessage and errorCode are non-null; otherwise it takes the
        // save path.
        registrationViewModel.memberRegisterList.onEach { response ->
            response.forEach { memberRegister  ->
                // 登録エラーダイアログ表示
                if(memberRegister.errorMessage != null && memberRegister.errorCode != null) {
                        MaterialAlertDialogBuilder(
                            requireActivity(),
                            R.style.MaterialAlertDialog_rounded
                        )
                            .setMessage(memberRegister.errorMessage)
                            .setPositiveButton(android.R.string.ok) { _, _ -> }
                            .show()
                        NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowRegistrationErrorDialog())
                } else {
                    // 会員番号保存
                    //  ピンコード保存
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Awaiting the async block makes both saves and the analytics event run
                        // before finish. It runs on the same dispatcher as the enclosing launch.
                        async {
                            if (memberRegister.userCode != null) {
                                AppSettings.saveUserCardNumber(memberRegister.userCode)
                            }
                            // Stores the SHA-256 hash that was submitted for registration; the
                            // raw PIN is never saved.
                            val pinCode = registeredPinCode
                                ?: HashUtil.hashString("SHA-256", binding.editPinCode.text.toString())
                            AppSettings.saveUserPinNumber(pinCode)
                            NautilusAnalytics.sendEvent(
                                NautilusBasicAnalyticsEvent.TapMemberAttributeRegister(
                                    null, null, null, null, null, null, null
                                )
                            )
                        }.await()

                        // Finishing the activity also destroys this view. Each successful element
                        // in a list launches its own coroutine and calls finish.
                        requireActivity().finish()
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    fun validate(pinCode: String) {
        // Only the length decides whether the button is enabled; the digit check decides
        // isValidate separately.
        if (pinCode.length == 4) {
            // When detached, the button styling is skipped but isValidate is still updated.
            context?.let {
                binding.btnNewRegistration.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(it, R.color.entered_content_btn)
                )
                binding.btnNewRegistration.isEnabled = true
            }
            isValidate = isHalfWidthNumbers(pinCode)
        } else {
            context?.let {
                binding.btnNewRegistration.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(it, R.color.not_entered_content_btn)
                )
                binding.btnNewRegistration.isEnabled = false
            }
            isValidate = false
        }
    }

    private fun isHalfWidthNumbers(numbers: String): Boolean {
        // matches requires the whole string to match, so "12 4" fails. [0-9] accepts only ASCII
        // digits.
        val p = Pattern.compile("[0-9]+")
        return p.matcher(numbers).matches()
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, including a return from the background, not only on first display.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowMemberAttribute())
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The fragment can outlive its view on the back stack, so the binding is cleared to stop
        // holding the destroyed views.
        _binding = null
    }
}
