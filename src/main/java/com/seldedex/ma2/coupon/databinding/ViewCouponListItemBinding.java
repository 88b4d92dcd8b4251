/*
 * Binds the coupon list item layout to typed references to ten child views under a CardView root.
 * inflate creates R.layout.view_coupon_list_item and passes it to bind, which resolves each child
 * by id in a fixed order. bind then builds the binding through the private constructor, or throws
 * a NullPointerException naming the first id it could not find.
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

public final class ViewCouponListItemBinding implements ViewBinding {
  /**
   * Typed as CardView because bind casts the view it receives; it is returned unchanged by
   * getRoot.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CheckBox checkboxFavorite;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final FrameLayout containerTitle;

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

  @NonNull
  public final View viewImageDivider;

  @NonNull
  public final FrameLayout viewOverlay;

  /**
   * Only bind calls this constructor, after checking every argument for null.
   */
  private ViewCouponListItemBinding(@NonNull CardView rootView,
      @NonNull CheckBox checkboxFavorite, @NonNull ConstraintLayout constraint,
      @NonNull FrameLayout containerTitle, @NonNull ImageView imageViewCoupon,
      @NonNull ImageView imageViewCouponOverlayPrize, @NonNull ImageView imageViewOverlay,
      @NonNull TextView textViewEndDatetime, @NonNull TextView textViewTitle,
      @NonNull View viewImageDivider, @NonNull FrameLayout viewOverlay) {
    this.rootView = rootView;
    this.checkboxFavorite = checkboxFavorite;
    this.constraint = constraint;
    this.containerTitle = containerTitle;
    this.imageViewCoupon = imageViewCoupon;
    this.imageViewCouponOverlayPrize = imageViewCouponOverlayPrize;
    this.imageViewOverlay = imageViewOverlay;
    this.textViewEndDatetime = textViewEndDatetime;
    this.textViewTitle = textViewTitle;
    this.viewImageDivider = viewImageDivider;
    this.viewOverlay = viewOverlay;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCouponListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout params are not built against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCouponListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. The parent only shapes the layout params, and adding the view
    // is left to the explicit branch below.
    View root = inflater.inflate(R.layout.view_coupon_list_item, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCouponListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is updated before each lookup, so a break leaves it holding the id of the first view not
    // found. Lookups after that one are skipped.
    missingId: {
      id = R.id.checkbox_favorite;
      // null means no descendant of rootView has this id; a view of another class would fail the
      // cast instead.
      CheckBox checkboxFavorite = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFavorite == null) {
        break missingId;
      }

      id = R.id.constraint;
      ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.container_title;
      FrameLayout containerTitle = ViewBindings.findChildViewById(rootView, id);
      if (containerTitle == null) {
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

      // All ten views were found. The root is cast to CardView only at this point.
      return new ViewCouponListItemBinding((CardView) rootView, checkboxFavorite, constraint,
          containerTitle, imageViewCoupon, imageViewCouponOverlayPrize, imageViewOverlay,
          textViewEndDatetime, textViewTitle, viewImageDivider, viewOverlay);
    }
    // Reached only by a break. The numeric id is turned into its package:type/entry name, so for
    // example a missing favorite checkbox is named by its id/checkbox_favorite entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
