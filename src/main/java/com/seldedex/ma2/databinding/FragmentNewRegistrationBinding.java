/*
 * Inflates the new-registration layout with a ConstraintLayout root and binds eight descendant
 * views: one MaterialButton, a TextInputEditText, a TextInputLayout and five TextViews. Control
 * goes from either inflate overload into bind, which resolves every id before constructing, so a
 * returned binding has all nine fields set. It looks up edit_pin_code, pin_code, text_pin_code and
 * text_pin_code_description through the same R.id constants as FragmentLoginBinding, but each
 * binding searches only the tree it is given.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.seldedex.ma2.R;

public final class FragmentNewRegistrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnNewRegistration;

  /**
   * R.id.edit_pin_code is the same constant FragmentLoginBinding uses, so both bindings find this
   * field by one shared id value.
   */
  @NonNull
  public final TextInputEditText editPinCode;

  @NonNull
  public final TextInputLayout pinCode;

  @NonNull
  public final TextView textNoticeDescription;

  @NonNull
  public final TextView textNoticeTitle;

  @NonNull
  public final TextView textPasswordDescription;

  @NonNull
  public final TextView textPinCode;

  @NonNull
  public final TextView textPinCodeDescription;

  private FragmentNewRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnNewRegistration, @NonNull TextInputEditText editPinCode,
      @NonNull TextInputLayout pinCode, @NonNull TextView textNoticeDescription,
      @NonNull TextView textNoticeTitle, @NonNull TextView textPasswordDescription,
      @NonNull TextView textPinCode, @NonNull TextView textPinCodeDescription) {
    this.rootView = rootView;
    this.btnNewRegistration = btnNewRegistration;
    this.editPinCode = editPinCode;
    this.pinCode = pinCode;
    this.textNoticeDescription = textNoticeDescription;
    this.textNoticeTitle = textNoticeTitle;
    this.textPasswordDescription = textPasswordDescription;
    this.textPinCode = textPinCode;
    this.textPinCodeDescription = textPinCodeDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only lets the inflater create layout params for the root. Passing
    // true would make inflate return the parent, and bind would then search the parent instead of
    // the new root.
    View root = inflater.inflate(R.layout.fragment_new_registration, parent, false);
    if (attachToParent) {
      // Added after inflation so the same root can be both attached and handed to bind; a null
      // parent with a true flag throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewRegistrationBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btn_new_registration;
      MaterialButton btnNewRegistration = rootView.findViewById(id);
      if (btnNewRegistration == null) {
        break missingId;
      }

      id = R.id.edit_pin_code;
      TextInputEditText editPinCode = rootView.findViewById(id);
      if (editPinCode == null) {
        break missingId;
      }

      id = R.id.pin_code;
      TextInputLayout pinCode = rootView.findViewById(id);
      if (pinCode == null) {
        break missingId;
      }

      // The lookup order decides which id is reported when several are missing. If both
      // text_notice_title and text_pin_code are absent, the break at text_notice_title fires
      // first, so only that id is named.
      id = R.id.text_notice_description;
      TextView textNoticeDescription = rootView.findViewById(id);
      if (textNoticeDescription == null) {
        break missingId;
      }

      id = R.id.text_notice_title;
      TextView textNoticeTitle = rootView.findViewById(id);
      if (textNoticeTitle == null) {
        break missingId;
      }

      id = R.id.text_password_description;
      TextView textPasswordDescription = rootView.findViewById(id);
      if (textPasswordDescription == null) {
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

      // The arguments follow the declaration order of the fields. With five TextViews in a row, a
      // swapped pair would compile and bind the wrong views.
      return new FragmentNewRegistrationBinding((ConstraintLayout) rootView, btnNewRegistration,
          editPinCode, pinCode, textNoticeDescription, textNoticeTitle, textPasswordDescription,
          textPinCode, textPinCodeDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
