/*
 * Gives typed access to the three views of fragment_introduction. inflate builds the layout
 * without attaching it, may add it to the parent, and passes the root to bind. bind looks up each
 * view by id and fails fast, naming the first one that is absent.
 */
package com.seldedex.ma2.introduction.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.seldedex.ma2.introduction.R;
import com.seldedex.ma2.view.NautilusPageIndicatorView;

/**
 * Binding for R.layout.fragment_introduction: the pager of the pages, the page indicator below it
 * and the action button (next or close).
 */
public final class FragmentIntroductionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final NautilusPageIndicatorView pageIndicator;

  @NonNull
  public final ViewPager2 pager;

  private FragmentIntroductionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button actionButton, @NonNull NautilusPageIndicatorView pageIndicator,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.pageIndicator = pageIndicator;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroductionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroductionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value at the layout root, so bind receives it; the parent
    // only lends layout params. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_introduction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroductionBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // Lookups run as action_button, page_indicator, then pager, and the first null breaks out with
    // id still holding that view's id. For example, a missing pager leaves id = R.id.pager for the
    // message below.
    missingId: {
      id = R.id.action_button;
      // findViewById searches the root and all its descendants, at any depth.
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      NautilusPageIndicatorView pageIndicator = rootView.findViewById(id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentIntroductionBinding((ConstraintLayout) rootView, actionButton,
          pageIndicator, pager);
    }
    // getResourceName turns the numeric id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
