/*
 * Gives typed access to the views of the coupon detail layout, so calling code reaches each widget
 * through a field instead of looking it up by id. Either inflate overload builds the layout and
 * hands its top view to bind. bind looks up twenty child views by id and passes them with the root
 * to the private constructor, and it can also be called alone on a view inflated elsewhere. Every
 * field is set once and is final, so a binding stays tied to the one view tree it was built from.
 * A layout that lacks any of the ids makes bind throw instead of returning a partly filled
 * binding.
 */
package com.seldedex.ma2.coupon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.seldedex.ma2.coupon.R;
import com.seldedex.ma2.view.NautilusLoadingView;

public final class FragmentCouponDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it holds the view passed to bind, cast to
   * LinearLayout there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonUse;

  @NonNull
  public final CheckBox checkboxFavorite;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final LinearLayout containerBarcode;

  @NonNull
  public final FrameLayout containerUse;

  @NonNull
  public final ImageView imageViewBarcode;

  @NonNull
  public final ImageView imageViewCoupon;

  @NonNull
  public final ImageView imageViewCouponOverlayPrize;

  @NonNull
  public final ImageView imageViewOverlay;

  @NonNull
  public final NautilusLoadingView loadingView;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView textViewBarcode;

  @NonNull
  public final TextView textViewCouponText;

  @NonNull
  public final TextView textViewEndDatetime;

  @NonNull
  public final TextView textViewEndDatetimeBarcode;

  @NonNull
  public final TextView textViewNoticeText;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout viewCouponOverlayPrize;

  @NonNull
  public final FrameLayout viewOverlay;

  /**
   * Private so that instances come only from bind, which supplies a non-null view for every
   * parameter; the constructor stores them as given and checks nothing itself.
   */
  private FragmentCouponDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonUse, @NonNull CheckBox checkboxFavorite,
      @NonNull ConstraintLayout constraint, @NonNull LinearLayout containerBarcode,
      @NonNull FrameLayout containerUse, @NonNull ImageView imageViewBarcode,
      @NonNull ImageView imageViewCoupon, @NonNull ImageView imageViewCouponOverlayPrize,
      @NonNull ImageView imageViewOverlay, @NonNull NautilusLoadingView loadingView,
      @NonNull ScrollView scroll, @NonNull TextView textViewBarcode,
      @NonNull TextView textViewCouponText, @NonNull TextView textViewEndDatetime,
      @NonNull TextView textViewEndDatetimeBarcode, @NonNull TextView textViewNoticeText,
      @NonNull TextView textViewTitle, @NonNull MaterialToolbar toolbar,
      @NonNull FrameLayout viewCouponOverlayPrize, @NonNull FrameLayout viewOverlay) {
    this.rootView = rootView;
    this.buttonUse = buttonUse;
    this.checkboxFavorite = checkboxFavorite;
    this.constraint = constraint;
    this.containerBarcode = containerBarcode;
    this.containerUse = containerUse;
    this.imageViewBarcode = imageViewBarcode;
    this.imageViewCoupon = imageViewCoupon;
    this.imageViewCouponOverlayPrize = imageViewCouponOverlayPrize;
    this.imageViewOverlay = imageViewOverlay;
    this.loadingView = loadingView;
    this.scroll = scroll;
    this.textViewBarcode = textViewBarcode;
    this.textViewCouponText = textViewCouponText;
    this.textViewEndDatetime = textViewEndDatetime;
    this.textViewEndDatetimeBarcode = textViewEndDatetimeBarcode;
    this.textViewNoticeText = textViewNoticeText;
    this.textViewTitle = textViewTitle;
    this.toolbar = toolbar;
    this.viewCouponOverlayPrize = viewCouponOverlayPrize;
    this.viewOverlay = viewOverlay;
  }

  /**
   * Returns the view passed to bind, typed as LinearLayout so callers need no cast; after an
   * inflate overload this is the layout's inflated top view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCouponDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false leaves the new view detached and without layout
    // parameters derived from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCouponDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own top view rather
    // than the parent; a non-null parent is still used to build fitting layout parameters for that
    // view.
    View root = inflater.inflate(R.layout.fragment_coupon_detail, parent, false);
    // With attachToParent true, parent must be non-null, since it is dereferenced here; the view
    // is added only after inflation, so bind still receives the layout root and not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCouponDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Each check below breaks out of this labeled block on the first null and skips the rest, so
    // id then holds the id of that missing view; reaching the return means all twenty were found.
    missingId: {
      id = R.id.button_use;
      // findChildViewById looks under rootView for a view with this id and returns null when there
      // is none; the result is assigned to the declared type, so a view of another class under
      // this id fails with ClassCastException rather than a null.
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

      id = R.id.container_barcode;
      LinearLayout containerBarcode = ViewBindings.findChildViewById(rootView, id);
      if (containerBarcode == null) {
        break missingId;
      }

      id = R.id.container_use;
      FrameLayout containerUse = ViewBindings.findChildViewById(rootView, id);
      if (containerUse == null) {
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

      id = R.id.loading_view;
      NautilusLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.text_view_barcode;
      TextView textViewBarcode = ViewBindings.findChildViewById(rootView, id);
      if (textViewBarcode == null) {
        break missingId;
      }

      id = R.id.text_view_coupon_text;
      TextView textViewCouponText = ViewBindings.findChildViewById(rootView, id);
      if (textViewCouponText == null) {
        break missingId;
      }

      id = R.id.text_view_end_datetime;
      TextView textViewEndDatetime = ViewBindings.findChildViewById(rootView, id);
      if (textViewEndDatetime == null) {
        break missingId;
      }

      id = R.id.text_view_end_datetime_barcode;
      TextView textViewEndDatetimeBarcode = ViewBindings.findChildViewById(rootView, id);
      if (textViewEndDatetimeBarcode == null) {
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

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_coupon_overlay_prize;
      FrameLayout viewCouponOverlayPrize = ViewBindings.findChildViewById(rootView, id);
      if (viewCouponOverlayPrize == null) {
        break missingId;
      }

      id = R.id.view_overlay;
      FrameLayout viewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlay == null) {
        break missingId;
      }

      // The cast needs the view passed to bind to be a LinearLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new FragmentCouponDetailBinding((LinearLayout) rootView, buttonUse, checkboxFavorite,
          constraint, containerBarcode, containerUse, imageViewBarcode, imageViewCoupon,
          imageViewCouponOverlayPrize, imageViewOverlay, loadingView, scroll, textViewBarcode,
          textViewCouponText, textViewEndDatetime, textViewEndDatetimeBarcode, textViewNoticeText,
          textViewTitle, toolbar, viewCouponOverlayPrize, viewOverlay);
    }
    // Reached only through a break. For example, if button_use is found but checkbox_favorite is
    // not, the second check breaks with id set to R.id.checkbox_favorite, and getResourceName
    // turns it into its full resource name so the message names the view rather than a number. The
    // views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned when a view is missing, so callers never see a field that is null
    // despite its @NonNull mark.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
