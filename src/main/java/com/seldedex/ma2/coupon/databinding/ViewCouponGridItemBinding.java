/*
 * Gives typed access to the nine child views of a coupon grid item whose top view is a CardView,
 * using the same inflate-then-bind flow as the coupon detail binding. inflate builds the layout,
 * and bind looks up each child by id before the private constructor stores them in final fields. A
 * missing id makes bind throw, so a returned binding always has all of its fields set.
 */
package com.seldedex.ma2.coupon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldedex.ma2.coupon.R;

public final class ViewCouponGridItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CheckBox checkboxFavorite;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ImageView imageViewCoupon;

  @NonNull
  public final ImageView imageViewCouponOverlayPrize;

  @NonNull
  public final ImageView imageViewOverlay;

  @NonNull
  public final TextView textViewEndDatetime;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Typed as plain View, so the lookup accepts any view class under this id, and callers get only
   * View methods unless they cast.
   */
  @NonNull
  public final View viewImageDivider;

  @NonNull
  public final FrameLayout viewOverlay;

  private ViewCouponGridItemBinding(@NonNull CardView rootView, @NonNull CheckBox checkboxFavorite,
      @NonNull ConstraintLayout constraint, @NonNull ImageView imageViewCoupon,
      @NonNull ImageView imageViewCouponOverlayPrize, @NonNull ImageView imageViewOverlay,
      @NonNull TextView textViewEndDatetime, @NonNull TextView textViewTitle,
      @NonNull View viewImageDivider, @NonNull FrameLayout viewOverlay) {
    this.rootView = rootView;
    this.checkboxFavorite = checkboxFavorite;
    this.constraint = constraint;
    this.imageViewCoupon = imageViewCoupon;
    this.imageViewCouponOverlayPrize = imageViewCouponOverlayPrize;
    this.imageViewOverlay = imageViewOverlay;
    this.textViewEndDatetime = textViewEndDatetime;
    this.textViewTitle = textViewTitle;
    this.viewImageDivider = viewImageDivider;
    this.viewOverlay = viewOverlay;
  }

  /**
   * Returns the view passed to bind, typed as CardView; after an inflate overload this is the
   * inflated item's top view.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCouponGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCouponGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the detail binding, inflation never attaches, so the item's own top view comes back. A
    // given parent still shapes its layout parameters, and with attachToParent true that parent
    // must be non-null.
    View root = inflater.inflate(R.layout.view_coupon_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCouponGridItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // A null from any lookup breaks out here with id still set to that lookup's id, so later views
    // go unchecked and only the first missing one is reported.
    missingId: {
      id = R.id.checkbox_favorite;
      CheckBox checkboxFavorite = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFavorite == null) {
        break missingId;
      }

      id = R.id.constraint;
      ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.image_view_coupon;
      ImageView imageViewCoupon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCoupon == null) {
        break missingId;
      }

      id = R.id.image_view_coupon_overlay_prize;
      ImageView imageViewCouponOverlayPrize = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCouponOverlayPrize == null) {
        break missingId;
      }

      id = R.id.image_view_overlay;
      ImageView imageViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageViewOverlay == null) {
        break missingId;
      }

      id = R.id.text_view_end_datetime;
      TextView textViewEndDatetime = ViewBindings.findChildViewById(rootView, id);
      if (textViewEndDatetime == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.view_image_divider;
      View viewImageDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewImageDivider == null) {
        break missingId;
      }

      id = R.id.view_overlay;
      FrameLayout viewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlay == null) {
        break missingId;
      }

      // The cast requires rootView to be a CardView; a root of another class throws
      // ClassCastException after every child was found.
      return new ViewCouponGridItemBinding((CardView) rootView, checkboxFavorite, constraint,
          imageViewCoupon, imageViewCouponOverlayPrize, imageViewOverlay, textViewEndDatetime,
          textViewTitle, viewImageDivider, viewOverlay);
    }
    // Example: if view_image_divider is absent while the first seven lookups succeed, the eighth
    // check breaks with id set to R.id.view_image_divider, and the message ends with that entry's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
