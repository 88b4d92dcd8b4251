/*
 * Binds the activity_user_attribute layout to ten typed view fields: containers, a toolbar,
 * register and cancel controls, a birthday text view and two spinners. Either inflate overload
 * creates the tree and delegates to bind. bind resolves each ID in the same order as the
 * constructor parameters and aborts at the first one not found. All ten lookups must succeed
 * before construction, so a layout change that drops or renames any listed ID makes every bind of
 * this layout throw.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.seldedex.ma2.R;

public final class ActivityUserAttributeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonWrapper;

  /**
   * Typed as TextView even though it is used as the cancel control, so the view under this ID only
   * needs to be a TextView or a subclass.
   */
  @NonNull
  public final TextView cancelUserAttributeButton;

  @NonNull
  public final LinearLayout editUserInfoContainer;

  @NonNull
  public final LinearLayout enqueteContainer;

  @NonNull
  public final Button registerUserAttributeButton;

  @NonNull
  public final ScrollView textContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Held as a plain TextView; bind only requires the view found under this ID to be a TextView or
   * a subclass.
   */
  @NonNull
  public final TextView userBirthdayPickerGroup;

  /**
   * This field and userPrefectureSpinnerGroup are both Spinner, so the two are told apart only by
   * their IDs, which bind resolves separately.
   */
  @NonNull
  public final Spinner userGenderSpinnerGroup;

  @NonNull
  public final Spinner userPrefectureSpinnerGroup;

  private ActivityUserAttributeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonWrapper, @NonNull TextView cancelUserAttributeButton,
      @NonNull LinearLayout editUserInfoContainer, @NonNull LinearLayout enqueteContainer,
      @NonNull Button registerUserAttributeButton, @NonNull ScrollView textContainer,
      @NonNull MaterialToolbar toolbar, @NonNull TextView userBirthdayPickerGroup,
      @NonNull Spinner userGenderSpinnerGroup, @NonNull Spinner userPrefectureSpinnerGroup) {
    this.rootView = rootView;
    this.buttonWrapper = buttonWrapper;
    this.cancelUserAttributeButton = cancelUserAttributeButton;
    this.editUserInfoContainer = editUserInfoContainer;
    this.enqueteContainer = enqueteContainer;
    this.registerUserAttributeButton = registerUserAttributeButton;
    this.textContainer = textContainer;
    this.toolbar = toolbar;
    this.userBirthdayPickerGroup = userBirthdayPickerGroup;
    this.userGenderSpinnerGroup = userGenderSpinnerGroup;
    this.userPrefectureSpinnerGroup = userPrefectureSpinnerGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserAttributeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserAttributeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps attachment under this method's control; parent is used only to
    // build layout params for the root.
    View root = inflater.inflate(R.layout.activity_user_attribute, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent then throws NullPointerException
      // on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserAttributeBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    missingId: {
      // The checks run top to bottom. For example, with both toolbar and
      // user_prefecture_spinner_group absent, the loop breaks at toolbar and the message names
      // toolbar.
      id = R.id.button_wrapper;
      LinearLayout buttonWrapper = rootView.findViewById(id);
      if (buttonWrapper == null) {
        break missingId;
      }

      id = R.id.cancel_user_attribute_button;
      // The generic result is cast to TextView on assignment; a view of an unrelated type under
      // this ID throws ClassCastException instead of taking the missing-view path.
      TextView cancelUserAttributeButton = rootView.findViewById(id);
      if (cancelUserAttributeButton == null) {
        break missingId;
      }

      id = R.id.edit_user_info_container;
      LinearLayout editUserInfoContainer = rootView.findViewById(id);
      if (editUserInfoContainer == null) {
        break missingId;
      }

      id = R.id.enquete_container;
      LinearLayout enqueteContainer = rootView.findViewById(id);
      if (enqueteContainer == null) {
        break missingId;
      }

      id = R.id.register_user_attribute_button;
      Button registerUserAttributeButton = rootView.findViewById(id);
      if (registerUserAttributeButton == null) {
        break missingId;
      }

      id = R.id.text_container;
      ScrollView textContainer = rootView.findViewById(id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_birthday_picker_group;
      TextView userBirthdayPickerGroup = rootView.findViewById(id);
      if (userBirthdayPickerGroup == null) {
        break missingId;
      }

      id = R.id.user_gender_spinner_group;
      Spinner userGenderSpinnerGroup = rootView.findViewById(id);
      if (userGenderSpinnerGroup == null) {
        break missingId;
      }

      id = R.id.user_prefecture_spinner_group;
      Spinner userPrefectureSpinnerGroup = rootView.findViewById(id);
      if (userPrefectureSpinnerGroup == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order; several share a type, so
      // swapping two LinearLayouts or the two Spinners would still compile but wire the wrong
      // views.
      return new ActivityUserAttributeBinding((ConstraintLayout) rootView, buttonWrapper,
          cancelUserAttributeButton, editUserInfoContainer, enqueteContainer,
          registerUserAttributeButton, textContainer, toolbar, userBirthdayPickerGroup,
          userGenderSpinnerGroup, userPrefectureSpinnerGroup);
    }
    // id still holds whichever lookup broke out, and it is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
