/*
 * Inflates the birthday description layout, whose root is a ScrollView, and holds typed references
 * to its six TextViews so callers can set or read their text without their own lookups. Either
 * inflate overload funnels into bind, which walks the view tree once per id and passes every found
 * view to the private constructor. The fields are final after that, so a binding always points at
 * the tree it was built from.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.R;

public final class FragmentBirthdayDescriptionBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot(), which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView textBirthdayAyakaCardOffice;

  @NonNull
  public final TextView textBirthdayAyakaCardOfficeNumber;

  @NonNull
  public final TextView textBirthdayContactUs;

  @NonNull
  public final TextView textBirthdayDescription;

  @NonNull
  public final TextView textBirthdayReception;

  @NonNull
  public final TextView textBirthdayReceptionTime;

  private FragmentBirthdayDescriptionBinding(@NonNull ScrollView rootView,
      @NonNull TextView textBirthdayAyakaCardOffice,
      @NonNull TextView textBirthdayAyakaCardOfficeNumber,
      @NonNull TextView textBirthdayContactUs, @NonNull TextView textBirthdayDescription,
      @NonNull TextView textBirthdayReception, @NonNull TextView textBirthdayReceptionTime) {
    this.rootView = rootView;
    this.textBirthdayAyakaCardOffice = textBirthdayAyakaCardOffice;
    this.textBirthdayAyakaCardOfficeNumber = textBirthdayAyakaCardOfficeNumber;
    this.textBirthdayContactUs = textBirthdayContactUs;
    this.textBirthdayDescription = textBirthdayDescription;
    this.textBirthdayReception = textBirthdayReception;
    this.textBirthdayReceptionTime = textBirthdayReceptionTime;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBirthdayDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and whoever adds it later
    // has to supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBirthdayDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater uses parent only to build the
    // root's layout params and returns the new root itself rather than the parent. The explicit
    // addView below then does the attaching, and a true flag with a null parent throws
    // NullPointerException at that call.
    View root = inflater.inflate(R.layout.fragment_birthday_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBirthdayDescriptionBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    // Worked case: if the first four lookups succeed but text_birthday_reception is absent, the
    // break leaves id holding that resource and the last lookup is skipped. The message then ends
    // with a name such as com.seldedex.ma2:id/text_birthday_reception.
    missingId: {
      id = R.id.text_birthday_ayaka_card_office;
      TextView textBirthdayAyakaCardOffice = rootView.findViewById(id);
      if (textBirthdayAyakaCardOffice == null) {
        break missingId;
      }

      id = R.id.text_birthday_ayaka_card_office_number;
      TextView textBirthdayAyakaCardOfficeNumber = rootView.findViewById(id);
      if (textBirthdayAyakaCardOfficeNumber == null) {
        break missingId;
      }

      id = R.id.text_birthday_contact_us;
      TextView textBirthdayContactUs = rootView.findViewById(id);
      if (textBirthdayContactUs == null) {
        break missingId;
      }

      id = R.id.text_birthday_description;
      TextView textBirthdayDescription = rootView.findViewById(id);
      if (textBirthdayDescription == null) {
        break missingId;
      }

      id = R.id.text_birthday_reception;
      TextView textBirthdayReception = rootView.findViewById(id);
      if (textBirthdayReception == null) {
        break missingId;
      }

      id = R.id.text_birthday_reception_time;
      TextView textBirthdayReceptionTime = rootView.findViewById(id);
      if (textBirthdayReceptionTime == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView; bind on any other root type throws
      // ClassCastException here, after all six lookups have passed.
      return new FragmentBirthdayDescriptionBinding((ScrollView) rootView,
          textBirthdayAyakaCardOffice, textBirthdayAyakaCardOfficeNumber, textBirthdayContactUs,
          textBirthdayDescription, textBirthdayReception, textBirthdayReceptionTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
