/*
 * Inflates the login form, whose root is a ScrollView, and gives callers typed references to its
 * thirteen views: one button, three text inputs, a TextInputLayout and eight TextViews. Both
 * inflate overloads end in bind, which resolves the ids in a fixed order and only then calls the
 * private constructor, so a built binding never has a null field. No input is read, stored or
 * checked in this class; the fields only point at views.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.seldedex.ma2.R;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final EditText editAccountNumber;

  @NonNull
  public final EditText editBirthday;

  @NonNull
  public final TextInputEditText editPinCode;

  @NonNull
  public final TextInputLayout pinCode;

  @NonNull
  public final TextView textAccountNumber;

  @NonNull
  public final TextView textAccountNumberDescription;

  @NonNull
  public final TextView textBirthday;

  @NonNull
  public final TextView textBirthdayDescription;

  @NonNull
  public final TextView textDoNotHaveAccountDescription;

  @NonNull
  public final TextView textPinCode;

  @NonNull
  public final TextView textPinCodeDescription;

  @NonNull
  public final TextView textTermOfUseDescription;

  /**
   * The parameter order matches the lookup order in bind. Swapping two arguments of the same type,
   * such as two TextViews, would still compile but put views under the wrong field names.
   */
  private FragmentLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLogin,
      @NonNull EditText editAccountNumber, @NonNull EditText editBirthday,
      @NonNull TextInputEditText editPinCode, @NonNull TextInputLayout pinCode,
      @NonNull TextView textAccountNumber, @NonNull TextView textAccountNumberDescription,
      @NonNull TextView textBirthday, @NonNull TextView textBirthdayDescription,
      @NonNull TextView textDoNotHaveAccountDescription, @NonNull TextView textPinCode,
      @NonNull TextView textPinCodeDescription, @NonNull TextView textTermOfUseDescription) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.editAccountNumber = editAccountNumber;
    this.editBirthday = editBirthday;
    this.editPinCode = editPinCode;
    this.pinCode = pinCode;
    this.textAccountNumber = textAccountNumber;
    this.textAccountNumberDescription = textAccountNumberDescription;
    this.textBirthday = textBirthday;
    this.textBirthdayDescription = textBirthdayDescription;
    this.textDoNotHaveAccountDescription = textDoNotHaveAccountDescription;
    this.textPinCode = textPinCode;
    this.textPinCodeDescription = textPinCodeDescription;
    this.textTermOfUseDescription = textTermOfUseDescription;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root, not the parent, because attachToRoot is false; bind needs that
    // root because it casts it to ScrollView.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // A true flag with a null parent reaches parent.addView and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btn_login;
      // Each lookup assigns into a typed local, so an element found under this id but of another
      // class fails with ClassCastException, not with the missing-id error.
      MaterialButton btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.edit_account_number;
      EditText editAccountNumber = rootView.findViewById(id);
      if (editAccountNumber == null) {
        break missingId;
      }

      id = R.id.edit_birthday;
      EditText editBirthday = rootView.findViewById(id);
      if (editBirthday == null) {
        break missingId;
      }

      id = R.id.edit_pin_code;
      TextInputEditText editPinCode = rootView.findViewById(id);
      if (editPinCode == null) {
        break missingId;
      }

      // pin_code is looked up separately from edit_pin_code. findViewById searches the whole
      // subtree from the root, so each is found wherever it sits in the hierarchy.
      id = R.id.pin_code;
      TextInputLayout pinCode = rootView.findViewById(id);
      if (pinCode == null) {
        break missingId;
      }

      id = R.id.text_account_number;
      TextView textAccountNumber = rootView.findViewById(id);
      if (textAccountNumber == null) {
        break missingId;
      }

      id = R.id.text_account_number_description;
      TextView textAccountNumberDescription = rootView.findViewById(id);
      if (textAccountNumberDescription == null) {
        break missingId;
      }

      // Example of the early exit: if text_birthday is absent, the break fires here with id set to
      // it. The five remaining lookups are skipped, and only that name appears in the exception.
      id = R.id.text_birthday;
      TextView textBirthday = rootView.findViewById(id);
      if (textBirthday == null) {
        break missingId;
      }

      id = R.id.text_birthday_description;
      TextView textBirthdayDescription = rootView.findViewById(id);
      if (textBirthdayDescription == null) {
        break missingId;
      }

      id = R.id.text_do_not_have_account_description;
      TextView textDoNotHaveAccountDescription = rootView.findViewById(id);
      if (textDoNotHaveAccountDescription == null) {
        break missingId;
      }

      id = R.id.text_pin_code;
      TextView textPinCode = rootView.findViewById(id);
      if (textPinCode == null) {
        break missingId;
      }

      id = R.id.text_pin_code_description;
      TextView textPinCodeDescription = rootView.findViewById(id);
      if (textPinCodeDescription == null) {
        break missingId;
      }

      id = R.id.text_term_of_use_description;
      TextView textTermOfUseDescription = rootView.findViewById(id);
      if (textTermOfUseDescription == null) {
        break missingId;
      }

      // The cast runs last, after all thirteen lookups; a root that is not a ScrollView throws
      // ClassCastException here.
      return new FragmentLoginBinding((ScrollView) rootView, btnLogin, editAccountNumber,
          editBirthday, editPinCode, pinCode, textAccountNumber, textAccountNumberDescription,
          textBirthday, textBirthdayDescription, textDoNotHaveAccountDescription, textPinCode,
          textPinCodeDescription, textTermOfUseDescription);
    }
    // getResourceName formats the id as package:type/entry, so the message ends with a name such
    // as com.seldedex.ma2:id/text_birthday.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
