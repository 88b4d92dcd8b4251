/*
 * Wraps the activity_main layout root with typed references to its fragment container and bottom
 * navigation view. These are resolved once, so callers avoid repeated findViewById calls. The
 * inflate overloads build the tree and route its root through bind, which checks the two IDs in
 * order and throws, naming the first one absent. bind may also be applied directly to a tree that
 * is already inflated.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seldedex.ma2.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView homeMainContentView;

  @NonNull
  public final BottomNavigationView homeNavigation;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView homeMainContentView,
      @NonNull BottomNavigationView homeNavigation) {
    this.rootView = rootView;
    this.homeMainContentView = homeMainContentView;
    this.homeNavigation = homeNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: the root gets no layout params from a container and is left detached,
    // so the caller must add getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is switched off here so that a parent only lends layout params; addView below does
    // the attaching when attachToParent is true, which also requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.home_main_content_view;
      // findViewById searches the root and all of its descendants, so this view may sit at any
      // depth in the layout.
      FragmentContainerView homeMainContentView = rootView.findViewById(id);
      if (homeMainContentView == null) {
        break missingId;
      }

      id = R.id.home_navigation;
      BottomNavigationView homeNavigation = rootView.findViewById(id);
      if (homeNavigation == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; otherwise it throws
      // ClassCastException rather than the missing-view exception.
      return new ActivityMainBinding((ConstraintLayout) rootView, homeMainContentView,
          homeNavigation);
    }
    // The failing ID is turned into its resource name, e.g. home_navigation when only the bottom
    // navigation view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
