/*
 * Gives typed access to the banner list layout, whose root LinearLayout is also the list field.
 * inflate builds the layout, adds it to parent when asked, and hands the root to bind. bind has no
 * children to look up, so it only checks the root and casts it.
 */
package com.seldedex.ma2.banner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.banner.R;

/**
 * Binding for R.layout.view_banner_list: the vertical [list] (the root itself) that the banner
 * images are added to.
 */
public final class ViewBannerListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout list;

  private ViewBannerListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBannerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBannerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_banner_list, parent, false);
    // When attachToParent is true, parent must be non-null for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBannerListBinding bind(@NonNull View rootView) {
    // A null root is rejected here with a NullPointerException naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root must be a LinearLayout, or this cast throws ClassCastException.
    LinearLayout list = (LinearLayout) rootView;
    return new ViewBannerListBinding((LinearLayout) rootView, list);
  }
}
