/*
 * Binds the coupon detail item layout to typed references to its child views, with a CardView as
 * the root. Both inflate overloads inflate R.layout.view_coupon_list_detail_item and pass the root
 * to bind. bind looks up twenty-six child views by id in a fixed order and hands them to the
 * private constructor, so after construction every field is set and non-null. If a lookup finds
 * nothing, bind stops at that view and throws a NullPointerException naming its resource id.
 * Callers then read the views through the public final fields and reach the card through getRoot.
 */
package com.seldedex.ma2.coupon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.seldedex.ma2.coupon.R;

public final class ViewCouponListDetailItemBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is typed as CardView because bind casts the
   * view it receives, so a layout whose root is some other class fails in that cast.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Each public field holds a descendant of the root that bind found by id. None is reassigned
   * after construction, so one binding stays tied to one inflated view tree.
   */
  @NonNull
  public final MaterialButton buttonBarcode;

  @NonNull
  public final View buttonUpperDivider;

  @NonNull
  public final MaterialButton buttonUse;

  @NonNull
  public final CheckBox checkboxFavorite;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final LinearLayout containerAvailable;

  @NonNull
  public final LinearLayout containerBarcode;

  @NonNull
  public final View containerBarcodeUpperDivider;

  @NonNull
  public final LinearLayout containerUseEndDatetime;

  @NonNull
  public final View containerUseEndDatetimeUpperDivider;

  @NonNull
  public final Guideline guidVerticalCenter;

  @NonNull
  public final ImageView imageViewBarcode;

  @NonNull
  public final ImageView imageViewCoupon;

  @NonNull
  public final ImageView imageViewCouponOverlayPrize;

  @NonNull
  public final ImageView imageViewOverlay;

  @NonNull
  public final TextView textViewBarcode;

  @NonNull
  public final TextView textViewEndDatetime;

  @NonNull
  public final TextView textViewNoticeText;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewUseEndDatetime;

  @NonNull
  public final TextView textViewUseEndDatetimeBarcode;

  @NonNull
  public final TextView textViewUseEndDatetimeText;

  @NonNull
  public final TextView textViewWithoutBarcode;

  @NonNull
  public final View viewCouponImageRightDivider;

  @NonNull
  public final FrameLayout viewOverlay;

  @NonNull
  public final View viewWithoutBarcodeUpperDivider;

  private ViewCouponListDetailItemBinding(@NonNull CardView rootView,
      @NonNull MaterialButton buttonBarcode, @NonNull View buttonUpperDivider,
      @NonNull MaterialButton buttonUse, @NonNull CheckBox checkboxFavorite,
      @NonNull ConstraintLayout constraint, @NonNull LinearLayout containerAvailable,
      @NonNull LinearLayout containerBarcode, @NonNull View containerBarcodeUpperDivider,
      @NonNull LinearLayout containerUseEndDatetime,
      @NonNull View containerUseEndDatetimeUpperDivider, @NonNull Guideline guidVerticalCenter,
      @NonNull ImageView imageViewBarcode, @NonNull ImageView imageViewCoupon,
      @NonNull ImageView imageViewCouponOverlayPrize, @NonNull ImageView imageViewOverlay,
      @NonNull TextView textViewBarcode, @NonNull TextView textViewEndDatetime,
      @NonNull TextView textViewNoticeText, @NonNull TextView textViewTitle,
      @NonNull TextView textViewUseEndDatetime, @NonNull TextView textViewUseEndDatetimeBarcode,
      @NonNull TextView textViewUseEndDatetimeText, @NonNull TextView textViewWithoutBarcode,
      @NonNull View viewCouponImageRightDivider, @NonNull FrameLayout viewOverlay,
      @NonNull View viewWithoutBarcodeUpperDivider) {
    this.rootView = rootView;
    this.buttonBarcode = buttonBarcode;
    this.buttonUpperDivider = buttonUpperDivider;
    this.buttonUse = buttonUse;
    this.checkboxFavorite = checkboxFavorite;
    this.constraint = constraint;
    this.containerAvailable = containerAvailable;
    this.containerBarcode = containerBarcode;
    this.containerBarcodeUpperDivider = containerBarcodeUpperDivider;
    this.containerUseEndDatetime = containerUseEndDatetime;
    this.containerUseEndDatetimeUpperDivider = containerUseEndDatetimeUpperDivider;
    this.guidVerticalCenter = guidVerticalCenter;
    this.imageViewBarcode = imageViewBarcode;
    this.imageViewCoupon = imageViewCoupon;
    this.imageViewCouponOverlayPrize = imageViewCouponOverlayPrize;
    this.imageViewOverlay = imageViewOverlay;
    this.textViewBarcode = textViewBarcode;
    this.textViewEndDatetime = textViewEndDatetime;
    this.textViewNoticeText = textViewNoticeText;
    this.textViewTitle = textViewTitle;
    this.textViewUseEndDatetime = textViewUseEndDatetime;
    this.textViewUseEndDatetimeBarcode = textViewUseEndDatetimeBarcode;
    this.textViewUseEndDatetimeText = textViewUseEndDatetimeText;
    this.textViewWithoutBarcode = textViewWithoutBarcode;
    this.viewCouponImageRightDivider = viewCouponImageRightDivider;
    this.viewOverlay = viewOverlay;
    this.viewWithoutBarcodeUpperDivider = viewWithoutBarcodeUpperDivider;
  }

  /**
   * Returns the same CardView on every call, so code that keeps this binding can use the root as
   * the item view without inflating again.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach. LayoutInflater then has no parent to build the root's
   * layout params from, so the caller must size the view when adding it.
   */
  @NonNull
  public static ViewCouponListDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCouponListDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is always given with attach set to false. The parent supplies layout params for
    // the root, while attaching stays under this method's own control below.
    View root = inflater.inflate(R.layout.view_coupon_list_detail_item, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it
    // directly. The root is added before bind runs, so a layout missing a view is already in the
    // parent when bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCouponListDetailItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each step stores an id before looking it up. Breaking out of this block therefore leaves id
    // naming the view that failed, and views later in the order are never searched.
    missingId: {
      id = R.id.button_barcode;
      // findChildViewById returns null when no descendant of rootView carries the id. A view with
      // the id but of another class fails here with a ClassCastException rather than returning
      // null.
      MaterialButton buttonBarcode = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarcode == null) {
        break missingId;
      }

      id = R.id.button_upper_divider;
      View buttonUpperDivider = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpperDivider == null) {
        break missingId;
      }

      id = R.id.button_use;
      MaterialButton buttonUse = ViewBindings.findChildViewById(rootView, id);
      if (buttonUse == null) {
        break missingId;
      }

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

      id = R.id.container_available;
      LinearLayout containerAvailable = ViewBindings.findChildViewById(rootView, id);
      if (containerAvailable == null) {
        break missingId;
      }

      id = R.id.container_barcode;
      LinearLayout containerBarcode = ViewBindings.findChildViewById(rootView, id);
      if (containerBarcode == null) {
        break missingId;
      }

      id = R.id.container_barcode_upper_divider;
      View containerBarcodeUpperDivider = ViewBindings.findChildViewById(rootView, id);
      if (containerBarcodeUpperDivider == null) {
        break missingId;
      }

      id = R.id.container_use_end_datetime;
      LinearLayout containerUseEndDatetime = ViewBindings.findChildViewById(rootView, id);
      if (containerUseEndDatetime == null) {
        break missingId;
      }

      id = R.id.container_use_end_datetime_upper_divider;
      View containerUseEndDatetimeUpperDivider = ViewBindings.findChildViewById(rootView, id);
      if (containerUseEndDatetimeUpperDivider == null) {
        break missingId;
      }

      id = R.id.guid_vertical_center;
      Guideline guidVerticalCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidVerticalCenter == null) {
        break missingId;
      }

      id = R.id.image_view_barcode;
      ImageView imageViewBarcode = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBarcode == null) {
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

      id = R.id.text_view_barcode;
      TextView textViewBarcode = ViewBindings.findChildViewById(rootView, id);
      if (textViewBarcode == null) {
        break missingId;
      }

      id = R.id.text_view_end_datetime;
      TextView textViewEndDatetime = ViewBindings.findChildViewById(rootView, id);
      if (textViewEndDatetime == null) {
        break missingId;
      }

      id = R.id.text_view_notice_text;
      TextView textViewNoticeText = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoticeText == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.text_view_use_end_datetime;
      TextView textViewUseEndDatetime = ViewBindings.findChildViewById(rootView, id);
      if (textViewUseEndDatetime == null) {
        break missingId;
      }

      id = R.id.text_view_use_end_datetime_barcode;
      TextView textViewUseEndDatetimeBarcode = ViewBindings.findChildViewById(rootView, id);
      if (textViewUseEndDatetimeBarcode == null) {
        break missingId;
      }

      id = R.id.text_view_use_end_datetime_text;
      TextView textViewUseEndDatetimeText = ViewBindings.findChildViewById(rootView, id);
      if (textViewUseEndDatetimeText == null) {
        break missingId;
      }

      id = R.id.text_view_without_barcode;
      TextView textViewWithoutBarcode = ViewBindings.findChildViewById(rootView, id);
      if (textViewWithoutBarcode == null) {
        break missingId;
      }

      id = R.id.view_coupon_image_right_divider;
      View viewCouponImageRightDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewCouponImageRightDivider == null) {
        break missingId;
      }

      id = R.id.view_overlay;
      FrameLayout viewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlay == null) {
        break missingId;
      }

      // This is the last required view. Reaching the return below means all twenty-six lookups
      // succeeded.
      id = R.id.view_without_barcode_upper_divider;
      View viewWithoutBarcodeUpperDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewWithoutBarcodeUpperDivider == null) {
        break missingId;
      }

      // The root is cast only now, so a missing child is reported before a wrong root type would
      // be.
      return new ViewCouponListDetailItemBinding((CardView) rootView, buttonBarcode,
          buttonUpperDivider, buttonUse, checkboxFavorite, constraint, containerAvailable,
          containerBarcode, containerBarcodeUpperDivider, containerUseEndDatetime,
          containerUseEndDatetimeUpperDivider, guidVerticalCenter, imageViewBarcode, imageViewCoupon,
          imageViewCouponOverlayPrize, imageViewOverlay, textViewBarcode, textViewEndDatetime,
          textViewNoticeText, textViewTitle, textViewUseEndDatetime, textViewUseEndDatetimeBarcode,
          textViewUseEndDatetimeText, textViewWithoutBarcode, viewCouponImageRightDivider,
          viewOverlay, viewWithoutBarcodeUpperDivider);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form, for example a missing divider above the barcode button gives a name
    // ending in id/button_upper_divider.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as a NullPointerException with the resolved name, so a failure
    // names the one id from the first gap in the lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
