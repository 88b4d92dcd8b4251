package com.seldedex.ma2.lottery_ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldedex.ma2.lottery_ui.R;

/**
 * Views of R.layout.view_lottery_list_item, one row of the lottery list. The root must be a
 * ConstraintLayout.
 */
public final class ViewLotteryListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewLottery;

  @NonNull
  public final TextView textViewCompleted;

  @NonNull
  public final TextView textViewPeriodDateTime;

  @NonNull
  public final TextView textViewTitle;

  private ViewLotteryListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewLottery, @NonNull TextView textViewCompleted,
      @NonNull TextView textViewPeriodDateTime, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewLottery = imageViewLottery;
    this.textViewCompleted = textViewCompleted;
    this.textViewPeriodDateTime = textViewPeriodDateTime;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLotteryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true. The inflater never attaches, so bind
   * always gets the layout root.
   */
  @NonNull
  public static ViewLotteryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_lottery_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every view is required: the first one missing, in lookup order, is reported. A root of another
   * type throws ClassCastException.
   */
  @NonNull
  public static ViewLotteryListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.image_view_lottery;
      ImageView imageViewLottery = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLottery == null) {
        break missingId;
      }

      id = R.id.text_view_completed;
      TextView textViewCompleted = ViewBindings.findChildViewById(rootView, id);
      if (textViewCompleted == null) {
        break missingId;
      }

      id = R.id.text_view_period_date_time;
      TextView textViewPeriodDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewPeriodDateTime == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new ViewLotteryListItemBinding((ConstraintLayout) rootView, imageViewLottery,
          textViewCompleted, textViewPeriodDateTime, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
