/*
 * Binds the activity_terms_of_use layout to typed fields: a RelativeLayout root holding a toolbar,
 * a scrollable terms text view, and a confirm button inside a wrapper. inflate builds the tree and
 * passes its root to bind, which resolves five IDs in a fixed order and stops at the first one
 * absent. After a successful bind every field is non-null and final, so code that uses them needs
 * no null checks.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.seldedex.ma2.R;

public final class ActivityTermsOfUseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonWrapper;

  @NonNull
  public final Button confirmTermsOfUseButton;

  @NonNull
  public final TextView termsOfUseTextView;

  @NonNull
  public final ScrollView textContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityTermsOfUseBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonWrapper, @NonNull Button confirmTermsOfUseButton,
      @NonNull TextView termsOfUseTextView, @NonNull ScrollView textContainer,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonWrapper = buttonWrapper;
    this.confirmTermsOfUseButton = confirmTermsOfUseButton;
    this.termsOfUseTextView = termsOfUseTextView;
    this.textContainer = textContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The return type is narrowed to RelativeLayout, so callers can use its API without casting.
    return rootView;
  }

  @NonNull
  public static ActivityTermsOfUseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTermsOfUseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself; parent, if given, only shapes the root's layout
    // params, and a true attachToParent then needs that parent to be non-null.
    View root = inflater.inflate(R.layout.activity_terms_of_use, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTermsOfUseBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    missingId: {
      // Lookups run in field order. For example, if both button_wrapper and toolbar are missing,
      // the exception names button_wrapper, because the first break wins.
      id = R.id.button_wrapper;
      LinearLayout buttonWrapper = rootView.findViewById(id);
      if (buttonWrapper == null) {
        break missingId;
      }

      id = R.id.confirm_terms_of_use_button;
      // Each lookup starts again from the root, so confirm_terms_of_use_button is found anywhere
      // under it, not only inside buttonWrapper.
      Button confirmTermsOfUseButton = rootView.findViewById(id);
      if (confirmTermsOfUseButton == null) {
        break missingId;
      }

      id = R.id.terms_of_use_text_view;
      TextView termsOfUseTextView = rootView.findViewById(id);
      if (termsOfUseTextView == null) {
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

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new ActivityTermsOfUseBinding((RelativeLayout) rootView, buttonWrapper,
          confirmTermsOfUseButton, termsOfUseTextView, textContainer, toolbar);
    }
    // The integer ID is turned into its resource name, so the exception text is readable without
    // looking up R values.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
