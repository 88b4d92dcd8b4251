/*
 * Holds typed references to the ID-carrying views of the lottery detail layout, so fragment code
 * can reach them without lookups. Both inflate overloads inflate the layout unattached and hand
 * the root to bind. bind finds each child with ViewBindings.findChildViewById in a fixed order,
 * throws on the first one absent, and otherwise passes all of them to the private constructor. The
 * root is cast to ConstraintLayout and stored twice, as rootView and as viewRootConstraint, so
 * both name the same object. After construction the fields never change.
 */
package com.seldedex.ma2.lottery_ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.seldedex.ma2.lottery_ui.R;
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryCircleScratchView;
import com.seldedex.ma2.view.NautilusListStateView;

/**
 * Views of R.layout.fragment_lottery_detail that carry an ID. The root, view_root_constraint, must
 * be a ConstraintLayout.
 */
public final class FragmentLotteryDetailBinding implements ViewBinding {
  /**
   * This field is private and exposed through getRoot, whose ConstraintLayout return type narrows
   * the View that ViewBinding declares.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonLosingResult;

  @NonNull
  public final Button buttonWinningResult;

  /**
   * This is a ConstraintLayout inside the root, looked up by R.id.constraint. It is distinct from
   * resultView, which has its own ID.
   */
  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ImageView imageViewLottery;

  @NonNull
  public final ImageView imageViewResult;

  @NonNull
  public final ImageView imageViewScratchCardSecret;

  @NonNull
  public final NautilusListStateView listStateView;

  @NonNull
  public final LottieAnimationView lottieAnimationViewResultBackground;

  @NonNull
  public final ConstraintLayout resultView;

  /**
   * The field is declared with the scratch view's concrete class, and bind assigns the generic
   * result of findChildViewById to this type. A layout that puts another view class under this ID
   * therefore fails with ClassCastException.
   */
  @NonNull
  public final NautilusLotteryCircleScratchView scratchViewScratchCardCover;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView textViewPeriodDateTime;

  @NonNull
  public final TextView textViewResult;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout viewInfoContainer;

  @NonNull
  public final ConstraintLayout viewRootConstraint;

  /**
   * The constructor is private, so bind is the only way to build a binding and every field is set
   * from a successful lookup.
   */
  private FragmentLotteryDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonLosingResult, @NonNull Button buttonWinningResult,
      @NonNull ConstraintLayout constraint, @NonNull ImageView imageViewLottery,
      @NonNull ImageView imageViewResult, @NonNull ImageView imageViewScratchCardSecret,
      @NonNull NautilusListStateView listStateView,
      @NonNull LottieAnimationView lottieAnimationViewResultBackground,
      @NonNull ConstraintLayout resultView,
      @NonNull NautilusLotteryCircleScratchView scratchViewScratchCardCover,
      @NonNull ScrollView scroll, @NonNull TextView textViewPeriodDateTime,
      @NonNull TextView textViewResult, @NonNull TextView textViewTitle,
      @NonNull MaterialToolbar toolbar, @NonNull LinearLayout viewInfoContainer,
      @NonNull ConstraintLayout viewRootConstraint) {
    this.rootView = rootView;
    this.buttonLosingResult = buttonLosingResult;
    this.buttonWinningResult = buttonWinningResult;
    this.constraint = constraint;
    this.imageViewLottery = imageViewLottery;
    this.imageViewResult = imageViewResult;
    this.imageViewScratchCardSecret = imageViewScratchCardSecret;
    this.listStateView = listStateView;
    this.lottieAnimationViewResultBackground = lottieAnimationViewResultBackground;
    this.resultView = resultView;
    this.scratchViewScratchCardCover = scratchViewScratchCardCover;
    this.scroll = scroll;
    this.textViewPeriodDateTime = textViewPeriodDateTime;
    this.textViewResult = textViewResult;
    this.textViewTitle = textViewTitle;
    this.toolbar = toolbar;
    this.viewInfoContainer = viewInfoContainer;
    this.viewRootConstraint = viewRootConstraint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLotteryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root's layout params from the XML are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true. The inflater never attaches, so bind
   * always gets the layout root.
   */
  @NonNull
  public static FragmentLotteryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed, with attachToRoot false, so the inflater can build LayoutParams
    // for the root from its XML attributes. Attaching is left to the next step.
    View root = inflater.inflate(R.layout.fragment_lottery_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs the same way on a detached or a just-attached root, so a missing view surfaces as
    // an exception thrown from inflate itself.
    return bind(root);
  }

  /**
   * Every view is required: the first one missing, in lookup order, is reported. A root of another
   * type throws ClassCastException.
   */
  @NonNull
  public static FragmentLotteryDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each lookup sets id before searching. The return at the end of the block is reached only
    // when all sixteen child lookups succeed.
    missingId: {
      id = R.id.button_losing_result;
      // findChildViewById searches below rootView, not rootView itself, so the root's own ID is
      // never looked up here. The root is cast at the return instead.
      Button buttonLosingResult = ViewBindings.findChildViewById(rootView, id);
      if (buttonLosingResult == null) {
        // For example, if the layout lacks this button, bind jumps straight to the exception with
        // id still equal to R.id.button_losing_result, and no later view is searched.
        break missingId;
      }

      id = R.id.button_winning_result;
      Button buttonWinningResult = ViewBindings.findChildViewById(rootView, id);
      if (buttonWinningResult == null) {
        break missingId;
      }

      id = R.id.constraint;
      ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.image_view_lottery;
      ImageView imageViewLottery = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLottery == null) {
        break missingId;
      }

      id = R.id.image_view_result;
      ImageView imageViewResult = ViewBindings.findChildViewById(rootView, id);
      if (imageViewResult == null) {
        break missingId;
      }

      id = R.id.image_view_scratch_card_secret;
      ImageView imageViewScratchCardSecret = ViewBindings.findChildViewById(rootView, id);
      if (imageViewScratchCardSecret == null) {
        break missingId;
      }

      id = R.id.list_state_view;
      NautilusListStateView listStateView = ViewBindings.findChildViewById(rootView, id);
      if (listStateView == null) {
        break missingId;
      }

      id = R.id.lottie_animation_view_result_background;
      LottieAnimationView lottieAnimationViewResultBackground = ViewBindings.findChildViewById(rootView,
          id);
      if (lottieAnimationViewResultBackground == null) {
        break missingId;
      }

      id = R.id.result_view;
      ConstraintLayout resultView = ViewBindings.findChildViewById(rootView, id);
      if (resultView == null) {
        break missingId;
      }

      id = R.id.scratch_view_scratch_card_cover;
      NautilusLotteryCircleScratchView scratchViewScratchCardCover = ViewBindings.findChildViewById(rootView,
          id);
      if (scratchViewScratchCardCover == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.text_view_period_date_time;
      TextView textViewPeriodDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewPeriodDateTime == null) {
        break missingId;
      }

      id = R.id.text_view_result;
      TextView textViewResult = ViewBindings.findChildViewById(rootView, id);
      if (textViewResult == null) {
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

      id = R.id.view_info_container;
      LinearLayout viewInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewInfoContainer == null) {
        break missingId;
      }

      // Both casts act on the same rootView, so getRoot() and viewRootConstraint return one
      // object. A root that is not a ConstraintLayout fails here, only after all sixteen children
      // were found.
      return new FragmentLotteryDetailBinding((ConstraintLayout) rootView, buttonLosingResult,
          buttonWinningResult, constraint, imageViewLottery, imageViewResult,
          imageViewScratchCardSecret, listStateView, lottieAnimationViewResultBackground, resultView,
          scratchViewScratchCardCover, scroll, textViewPeriodDateTime, textViewResult, textViewTitle,
          toolbar, viewInfoContainer, (ConstraintLayout) rootView);
    }
    // getResourceName gives the ID in package:type/entry form, so the message names the view from
    // the layout rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The name is carried in a NullPointerException, and no partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
