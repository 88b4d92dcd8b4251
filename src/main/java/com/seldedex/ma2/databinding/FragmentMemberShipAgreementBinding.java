/*
 * Binds the membership agreement layout, a ConstraintLayout root with five required descendants,
 * among them a ScrollView distinct from the root. inflate builds the tree and delegates to bind,
 * which finds each id once and passes the views to the private constructor. The resulting fields
 * are final, so a binding always reflects the tree it was built from.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.seldedex.ma2.R;

public final class FragmentMemberShipAgreementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton memberShipAgreementButton;

  /**
   * Typed as TextView, not MaterialButton, so only TextView and View methods are available on it
   * without a cast.
   */
  @NonNull
  public final TextView memberShipNotAgreementButton;

  /**
   * This ScrollView sits inside the layout, while getRoot() returns the ConstraintLayout, so code
   * that scrolls the agreement must use this field rather than the root.
   */
  @NonNull
  public final ScrollView scrollMemberShipAgreement;

  @NonNull
  public final TextView textMemberShipAgreement;

  @NonNull
  public final TextView textMemberShipAgreementDescription;

  private FragmentMemberShipAgreementBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton memberShipAgreementButton,
      @NonNull TextView memberShipNotAgreementButton,
      @NonNull ScrollView scrollMemberShipAgreement, @NonNull TextView textMemberShipAgreement,
      @NonNull TextView textMemberShipAgreementDescription) {
    this.rootView = rootView;
    this.memberShipAgreementButton = memberShipAgreementButton;
    this.memberShipNotAgreementButton = memberShipNotAgreementButton;
    this.scrollMemberShipAgreement = scrollMemberShipAgreement;
    this.textMemberShipAgreement = textMemberShipAgreement;
    this.textMemberShipAgreementDescription = textMemberShipAgreementDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMemberShipAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMemberShipAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With true, the inflater would return parent, and bind would then search and cast the parent;
    // false keeps the inflated root as the value handed on.
    View root = inflater.inflate(R.layout.fragment_member_ship_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMemberShipAgreementBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.member_ship_agreement_button;
      MaterialButton memberShipAgreementButton = rootView.findViewById(id);
      if (memberShipAgreementButton == null) {
        break missingId;
      }

      id = R.id.member_ship_not_agreement_button;
      TextView memberShipNotAgreementButton = rootView.findViewById(id);
      if (memberShipNotAgreementButton == null) {
        break missingId;
      }

      id = R.id.scroll_member_ship_agreement;
      // findViewById searches depth-first from the root, so if an id were duplicated, the first
      // match in that order is the one bound.
      ScrollView scrollMemberShipAgreement = rootView.findViewById(id);
      if (scrollMemberShipAgreement == null) {
        break missingId;
      }

      id = R.id.text_member_ship_agreement;
      TextView textMemberShipAgreement = rootView.findViewById(id);
      if (textMemberShipAgreement == null) {
        break missingId;
      }

      id = R.id.text_member_ship_agreement_description;
      TextView textMemberShipAgreementDescription = rootView.findViewById(id);
      if (textMemberShipAgreementDescription == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the ConstraintLayout cast throws
      // ClassCastException if the root is of another type.
      return new FragmentMemberShipAgreementBinding((ConstraintLayout) rootView,
          memberShipAgreementButton, memberShipNotAgreementButton, scrollMemberShipAgreement,
          textMemberShipAgreement, textMemberShipAgreementDescription);
    }
    // Worked case: if member_ship_not_agreement_button is absent, id still holds that resource
    // from the second step. The exception names it, and the last three lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
