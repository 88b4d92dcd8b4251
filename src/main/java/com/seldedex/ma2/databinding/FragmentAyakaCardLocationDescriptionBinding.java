/*
 * Binds the fragment_ayaka_card_location_description layout, whose root is a ScrollView, to three
 * ImageView and two TextView fields. inflate builds the tree and forwards its root to bind, which
 * looks up five IDs in order and throws, naming the first one missing. Because the root is the
 * ScrollView itself, getRoot hands callers the scrolling container directly.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.R;

public final class FragmentAyakaCardLocationDescriptionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView imgAyakaCardCredit;

  @NonNull
  public final ImageView imgAyakaCardType1;

  @NonNull
  public final ImageView imgAyakaCardType2;

  @NonNull
  public final TextView textAyakaCardCash;

  @NonNull
  public final TextView textAyakaCardCredit;

  private FragmentAyakaCardLocationDescriptionBinding(@NonNull ScrollView rootView,
      @NonNull ImageView imgAyakaCardCredit, @NonNull ImageView imgAyakaCardType1,
      @NonNull ImageView imgAyakaCardType2, @NonNull TextView textAyakaCardCash,
      @NonNull TextView textAyakaCardCredit) {
    this.rootView = rootView;
    this.imgAyakaCardCredit = imgAyakaCardCredit;
    this.imgAyakaCardType1 = imgAyakaCardType1;
    this.imgAyakaCardType2 = imgAyakaCardType2;
    this.textAyakaCardCash = textAyakaCardCash;
    this.textAyakaCardCredit = textAyakaCardCredit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // The return type is narrowed to ScrollView, matching the layout root, so callers can scroll
    // without casting.
    return rootView;
  }

  @NonNull
  public static FragmentAyakaCardLocationDescriptionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAyakaCardLocationDescriptionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; parent, when present, only supplies layout params for
    // the root.
    View root = inflater.inflate(R.layout.fragment_ayaka_card_location_description, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which then requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAyakaCardLocationDescriptionBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    missingId: {
      // Lookups follow field order. For example, with both img_ayaka_card_type2 and
      // text_ayaka_card_credit missing, the break at img_ayaka_card_type2 comes first, so that ID
      // is reported.
      id = R.id.img_ayaka_card_credit;
      ImageView imgAyakaCardCredit = rootView.findViewById(id);
      if (imgAyakaCardCredit == null) {
        break missingId;
      }

      id = R.id.img_ayaka_card_type1;
      ImageView imgAyakaCardType1 = rootView.findViewById(id);
      if (imgAyakaCardType1 == null) {
        break missingId;
      }

      id = R.id.img_ayaka_card_type2;
      ImageView imgAyakaCardType2 = rootView.findViewById(id);
      if (imgAyakaCardType2 == null) {
        break missingId;
      }

      id = R.id.text_ayaka_card_cash;
      // The assignment casts the generic result to TextView; a view of another type under this ID
      // throws ClassCastException rather than reaching the missing-view path.
      TextView textAyakaCardCash = rootView.findViewById(id);
      if (textAyakaCardCash == null) {
        break missingId;
      }

      id = R.id.text_ayaka_card_credit;
      TextView textAyakaCardCredit = rootView.findViewById(id);
      if (textAyakaCardCredit == null) {
        break missingId;
      }

      // The root must itself be a ScrollView for this cast to succeed; the five arguments follow
      // the constructor's parameter order.
      return new FragmentAyakaCardLocationDescriptionBinding((ScrollView) rootView,
          imgAyakaCardCredit, imgAyakaCardType1, imgAyakaCardType2, textAyakaCardCash,
          textAyakaCardCredit);
    }
    // id holds the last ID tried, which is the first one not found, and it is turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
