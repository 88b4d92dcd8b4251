/*
 * Gives typed access to the views of the inflated fragment_coupon_pager layout. inflate builds the
 * view tree and passes it to bind. bind looks up the four child views by id, one after another,
 * and creates the binding only when every one of them is found. The first lookup that fails stops
 * the search and throws with that view's resource name. getRoot returns the LinearLayout at the
 * top of the layout.
 */
package com.seldedex.ma2.coupon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.seldedex.ma2.coupon.R;
import com.seldedex.ma2.view.NautilusListStateView;

/**
 * Binding for the fragment_coupon_pager layout: the toolbar, the category tabs, the pager of list
 * pages and the state view that lies over the pager while the categories load.
 */
public final class FragmentCouponPagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NautilusListStateView listStateView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentCouponPagerBinding(@NonNull LinearLayout rootView,
      @NonNull NautilusListStateView listStateView, @NonNull ViewPager2 pager,
      @NonNull TabLayout tabLayout, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.listStateView = listStateView;
    this.pager = pager;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCouponPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCouponPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends its layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_coupon_pager, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCouponPagerBinding bind(@NonNull View rootView) {
    // The id of the lookup that failed, for the message below.
    int id;
    // Each step sets id before its lookup, so after a break id still names the view that was
    // missing. The block is left only by a break or by the return.
    missingId: {
      id = R.id.list_state_view;
      NautilusListStateView listStateView = ViewBindings.findChildViewById(rootView, id);
      if (listStateView == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws a
      // ClassCastException here.
      return new FragmentCouponPagerBinding((LinearLayout) rootView, listStateView, pager,
          tabLayout, toolbar);
    }
    // getResourceName returns the full name in the form package:type/entry, which makes the
    // exception message easy to trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
