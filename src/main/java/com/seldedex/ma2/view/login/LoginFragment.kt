/*
 * Runs the login screen: three text fields (account number, pin code, birthday) feed a request to
 * LoginViewModel, and the fragment reacts to the flows that view model exposes. Each field's
 * watcher calls validate, which sets isValidate and the login button's look. The click handler
 * reads that flag, requires exactly one of pin code and birthday, hashes it with SHA-256 and calls
 * memberAuth. observeViewModel turns the results into dialogs or, on success, saved settings and
 * leaving the screen. The binding exists only between onCreateView and onDestroyView, and the
 * launching intent's isOnFirstBoot extra picks the up button and the exit path.
 */
package com.seldedex.ma2.view.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.databinding.FragmentLoginBinding
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.AyahadioAnalyticsEvent
import com.seldedex.ma2.util.HashUtil
import com.seldedex.ma2.util.ManageCodeManager
import com.seldedex.ma2.viewmodel.LoginViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

class LoginFragment : Fragment() {

    /**
     * Holds the view binding only while the view exists; set in onCreateView and cleared in
     * onDestroyView.
     */
    private var _binding: FragmentLoginBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, so every caller must run while
     * the view is alive.
     */
    private val binding get() = _binding!!

    /**
     * Written only by validate and read by the login button; it stays false until a field's text
     * first changes, even if the fields already hold text.
     */
    private var isValidate = false

    private lateinit var loginViewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        val root: View = binding.root

        return root
    }

    /**
     * Sets up the action bar, the clickable description texts, the field watchers and the login
     * button, then starts collecting the view model's flows.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when the fragment has no activity or the activity has no intent, and false when the
        // extra is absent.
        val isOnFirstOpen = activity?.intent?.getBooleanExtra("isOnFirstBoot", false)

        (activity as LoginActivity).supportActionBar?.also {
            it.title = getString(R.string.title_login)
            if (isOnFirstOpen == true) {
                it.setDisplayHomeAsUpEnabled(false)
            } else if (isOnFirstOpen == false) {
                it.setDisplayHomeAsUpEnabled(true)
            }
        }
        // Scoped to this fragment, so the same LoginViewModel instance survives configuration
        // changes for as long as the fragment does.
        loginViewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        val textDescriptionAccountNumber = getString(R.string.account_number_description)
        val spanner = SpannableStringBuilder(textDescriptionAccountNumber)
        // Only characters 15 up to 18 of the string become clickable; the string must be at least
        // 18 characters long or setSpan throws.
        spanner.setSpan(
            object : ClickableSpan() {
                override fun onClick(textView: View) {
                    Navigation.findNavController(textView).navigate(R.id.action_login_to_ayakaCard)
                }
            },
            15, 18,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        binding.textAccountNumberDescription.also {
            it.text = spanner
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        val textBirthdayDescription = getString(R.string.account_birthday_description)
        val spannerBirthdayDescription = SpannableStringBuilder(textBirthdayDescription)
        // Same fixed 15 to 18 range as the account number text, so this string also needs at least
        // 18 characters.
        spannerBirthdayDescription.setSpan(
            object : ClickableSpan() {
                override fun onClick(textView: View) {
                    Navigation.findNavController(textView).navigate(R.id.action_login_to_birthDay)
                }
            },
            15, 18,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        binding.textBirthdayDescription.also {
            it.text = spannerBirthdayDescription
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        // All three watchers do the same thing: after any edit they reread all three fields, so
        // validate always sees the current combination and not only the field that changed.
        binding.editAccountNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val accountNumber = binding.editAccountNumber.text.toString()
                val pinCode = binding.editPinCode.text.toString()
                val birthday = binding.editBirthday.text.toString()
                validate(accountNumber, pinCode, birthday)
            }
        })

        binding.editPinCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val accountNumber = binding.editAccountNumber.text.toString()
                val pinCode = binding.editPinCode.text.toString()
                val birthday = binding.editBirthday.text.toString()
                validate(accountNumber, pinCode, birthday)
            }
        })

        binding.editBirthday.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val accountNumber = binding.editAccountNumber.text.toString()
                val pinCode = binding.editPinCode.text.toString()
                val birthday = binding.editBirthday.text.toString()
                validate(accountNumber, pinCode, birthday)
            }
        })

        // The button is disabled while isValidate is false, so the else branch only runs when a
        // click arrives despite that.
        binding.btnLogin.setOnClickListener {
            if (isValidate) {
                // Pin code and birthday are masked so they never reach the log
                val userInput =
                    "Login API Account Number : ${binding.editAccountNumber.text.toString()} " + ", Pin Code :" +
                            " ***" +
                            ", BirthDay :" +
                            " ***"
                if (LogLevel.Error.canLogging(Plank.logLevel)) {
                    Timber.tag("BAE").e(userInput)
                }
                // The pin code field's text is force-unwrapped here and below, while the birthday
                // field's text is used directly.
                val isPinCodeInput = binding.editPinCode.text!!.isNotEmpty()
                val isBirthdayInput = binding.editBirthday.text.isNotEmpty()
                // validate accepts either pin code or birthday, but login needs exactly one: with
                // both filled the user gets an error dialog and no request is sent.
                if (isPinCodeInput && isBirthdayInput) {
                    MaterialAlertDialogBuilder(
                        requireActivity(),
                        R.style.MaterialAlertDialog_rounded
                    )
                        .setTitle(R.string.dialog_login_two_type_input_error_title)
                        .setMessage(R.string.dialog_login_two_type_input_error_content)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                        }
                        .show()
                    return@setOnClickListener
                }

                // SHA256 hash Pin Number and Birthday
                val hashedPinCode =
                    if (binding.editPinCode.text.toString().isNotEmpty()) {
                        HashUtil.hashString(
                            "SHA-256",
                            binding.editPinCode.text.toString()
                        )
                    } else {
                        binding.editPinCode.text.toString()
                    }
                val hashedBirth =
                    if (binding.editBirthday.text.toString().isNotEmpty()) {
                        HashUtil.hashString(
                            "SHA-256",
                            binding.editBirthday.text.toString()
                        )
                    } else {
                        binding.editBirthday.text.toString()
                    }
                loginViewModel.memberAuth(
                    binding.editAccountNumber.text.toString(),
                    hashedPinCode,
                    hashedBirth
                )
            } else {
                // Shows the input error dialog only when the account number and at least one of
                // pin code or birthday hold text while isValidate is still false.
                if (binding.editAccountNumber.text.isNotEmpty()
                    && (binding.editPinCode.text!!.isNotEmpty() || binding.editBirthday.text.isNotEmpty())
                ) {
                    MaterialAlertDialogBuilder(
                        requireActivity(),
                        R.style.MaterialAlertDialog_rounded
                    )
                        .setTitle(R.string.dialog_login_input_error_title)
                        .setMessage(R.string.dialog_login_input_error_content)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                        }
                        .show()
                }
            }
        }


        val textDescriptionDoNotHaveAccount =
            getString(R.string.account_do_not_have_account_description)
        val spannerDoNotHaveAccount = SpannableStringBuilder(textDescriptionDoNotHaveAccount)
        // Marks the last 6 characters as the link; a string shorter than 6 characters would give a
        // negative start and make setSpan throw.
        spannerDoNotHaveAccount.setSpan(
            object : ClickableSpan() {
                override fun onClick(textView: View) {
                    Navigation.findNavController(textView).navigate(R.id.action_login_to_memberShipAgreement)
                }
            },
            spannerDoNotHaveAccount.length - 6, spannerDoNotHaveAccount.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        binding.textDoNotHaveAccountDescription.also {
            it.text = spannerDoNotHaveAccount
            it.movementMethod = LinkMovementMethod.getInstance()
        }
        // The terms-of-use link is set up only on first open; otherwise the text view keeps
        // whatever its layout gives it.
        if (isOnFirstOpen == true) {
            val termOfUseDescription =
                getString(R.string.account_term_of_use_description_description)
            val spannerTermOfUse = SpannableStringBuilder(termOfUseDescription)
            // The last 2 characters become the link, and tapping it closes the whole activity
            // instead of navigating.
            spannerTermOfUse.setSpan(
                object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        requireActivity().finish()
                    }
                }, spannerTermOfUse.length - 2, spannerTermOfUse.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            binding.textTermOfUseDescription.also {
                it.text = spannerTermOfUse
                it.movementMethod = LinkMovementMethod.getInstance()
            }
        }

        observeViewModel(isOnFirstOpen)
    }

    /**
     * Both collections use viewLifecycleOwner's scope, so they stop when the view is destroyed and
     * start again when onViewCreated runs for a new view.
     */
    private fun observeViewModel(isOnFirstOpen: Boolean?) {
        // Only true values reach onEach, so a false emission never shows the network dialog or
        // sends the analytics event.
        loginViewModel.internetError.filter { it }.onEach {
            MaterialAlertDialogBuilder(
                requireActivity(),
                R.style.MaterialAlertDialog_rounded
            )
                .setTitle(R.string.dialog_network_error_title)
                .setMessage(R.string.dialog_network_error_content)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                }
                .show()
            NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowLoginAuthenticationErrorDialog())
        }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        // Each item in the emitted list is handled on its own, so a list with several items can
        // show several dialogs.
        loginViewModel.memberAuthList.onEach { authList ->
            authList.forEach {
                // An item counts as an error only when both errorMessage and errorCode are set; if
                // either is null the item goes to the member state check.
                if (it.errorMessage != null && it.errorCode != null) {
                    MaterialAlertDialogBuilder(
                        requireActivity(),
                        R.style.MaterialAlertDialog_rounded
                    )
                        .setMessage(it.errorMessage)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                        }
                        .show()
                    NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowLoginAuthenticationErrorDialog())
                    // Clearing the list stops the same result from being handled again the next
                    // time memberAuthList is collected.
                    loginViewModel.memberAuthList.value = emptyList()
                } else {
                    when (it.memberState) {
                        // Only state 0 counts as a successful login; state 1 and every other value
                        // show a dialog and clear the list.
                        0 -> {
                            // Storing the settings and updating the manage code run in the view
                            // scope on the main thread, which reads the fields and finishes the activity.
                            viewLifecycleOwner.lifecycleScope.launch {
                                // async starts in the same lifecycle scope and await holds back
                                // the manage code update and the exit until the settings are
                                // saved.
                                val apiResponse = async {
                                    if (it.memberNumber != null) {
                                        AppSettings.saveUserCardNumber(it.memberNumber)
                                    }

                                    // Hash pin number and Birthday again
                                    val pinCodeInput = if (binding.editPinCode.text.toString()
                                            .isNotEmpty()
                                    ) {
                                        HashUtil.hashString(
                                            "SHA-256",
                                            binding.editPinCode.text.toString()
                                        )
                                    } else {
                                        binding.editPinCode.text.toString()
                                    }
                                    val birthdayInput = if (binding.editBirthday.text.toString()
                                            .isNotEmpty()
                                    ) {
                                        HashUtil.hashString(
                                            "SHA-256",
                                            binding.editBirthday.text.toString()
                                        )
                                    } else {
                                        binding.editBirthday.text.toString()
                                    }
                                    AppSettings.saveUserPinNumber(
                                        pinCodeInput
                                    )
                                    AppSettings.saveUserBirthNumber(
                                        birthdayInput
                                    )
                                }
                                apiResponse.await()
                                // A null memberNumber is passed as an empty string in both
                                // arguments.
                                ManageCodeManager.updateServerManageCode(
                                    it.memberNumber ?: "",
                                    it.memberNumber ?: ""
                                )

                                // On first open the activity just closes. Otherwise MainActivity
                                // is started with CLEAR_TOP and NEW_TASK and the login activity is
                                // finished.
                                if (isOnFirstOpen == true) {
                                    requireActivity().finish()
                                } else {
                                    requireActivity().also { activity ->
                                        val intentHome =
                                            MainActivity.createIntent(activity)
                                        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        activity.startActivity(intentHome)
                                        activity.finish()
                                    }
                                }
                            }
                        }

                        1 -> {
                            MaterialAlertDialogBuilder(
                                requireActivity(),
                                R.style.MaterialAlertDialog_rounded
                            )
                                .setMessage(getString(R.string.dialog_login_status_disabled_error_content))
                                .setPositiveButton(android.R.string.ok) { _, _ ->
                                }
                                .show()
                            loginViewModel.memberAuthList.value = emptyList()
                        }

                        else -> {
                            MaterialAlertDialogBuilder(
                                requireActivity(),
                                R.style.MaterialAlertDialog_rounded
                            )
                                .setMessage(getString(R.string.dialog_login_other_case_error_content))
                                .setPositiveButton(android.R.string.ok) { _, _ ->
                                }
                                .show()
                            loginViewModel.memberAuthList.value = emptyList()
                        }
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Sets the button state from the field values: enabled when the account number is non-empty
     * and at least one of pin code or birthday is non-empty. For example ("123", "", "") disables
     * it, while ("123", "", "0101") enables it.
     */
    fun validate(accountNum: String, pinCode: String, birthday: String) {
        if (TextUtils.isEmpty(accountNum) ||
            (TextUtils.isEmpty(pinCode) && TextUtils.isEmpty(birthday))
        ) {
            // With no context the button's colour and enabled state stay as they are, but
            // isValidate is still updated below.
            context?.let { ctx ->
                binding.btnLogin.also {
                    it.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(ctx, R.color.not_entered_content_btn)
                    )
                    it.isEnabled = false
                }
            }
            isValidate = false
        } else {
            context?.let { ctx ->
                binding.btnLogin.also {
                    it.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(ctx, R.color.entered_content_btn)
                    )
                    it.isEnabled = true
                }
            }
            isValidate = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Sends the screen event on every resume, including returning from another screen, not
        // only on first display.
        NautilusAnalytics.sendEvent(AyahadioAnalyticsEvent.ShowLoginScreen())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment does not hold the destroyed view; any later use of
        // binding throws.
        _binding = null
    }
}
