/*
 * Binds the carousel layout's views to typed fields, so code reaches the pager and the page
 * indicator without lookups. inflate creates the layout, adds it to a parent if asked, then passes
 * the root to bind, which finds each child by id and builds the binding. bind also works on a view
 * inflated elsewhere. A missing child ends in a NullPointerException that names its id.
 */
package com.seldedex.ma2.banner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.seldedex.ma2.banner.R;
import com.seldedex.ma2.view.NautilusPageIndicatorView;

/**
 * Binding for R.layout.view_banner_carousel: the pager of banners (its height is set in code) and
 * the dots below it.
 */
public final class ViewBannerCarouselBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final NautilusPageIndicatorView pageIndicator;

  private ViewBannerCarouselBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 pager,
      @NonNull NautilusPageIndicatorView pageIndicator) {
    this.rootView = rootView;
    this.pager = pager;
    this.pageIndicator = pageIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBannerCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBannerCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets parent supply layout params while the adding stays here;
    // when attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.view_banner_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBannerCarouselBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding that view's id,
    // so the code after the block knows which one was missing.
    missingId: {
      id = R.id.pager;
      ViewPager2 pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      NautilusPageIndicatorView pageIndicator = rootView.findViewById(id);
      if (pageIndicator == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      return new ViewBannerCarouselBinding((LinearLayout) rootView, pager, pageIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
