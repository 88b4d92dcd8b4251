package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.seldedex.ma2.shop.R;
import com.seldedex.ma2.view.NautilusListStateView;

/**
 * Binding for R.layout.fragment_nautilus_shop_list: the shop list: its toolbar, the list under a
 * pull-to-refresh, and the state view over it.
 */
public final class FragmentNautilusShopListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final NautilusListStateView listStateView;

  private FragmentNautilusShopListBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialToolbar toolbar, @NonNull RecyclerView recycler,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull NautilusListStateView listStateView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.recycler = recycler;
    this.swipeRefresh = swipeRefresh;
    this.listStateView = listStateView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNautilusShopListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNautilusShopListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.fragment_nautilus_shop_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNautilusShopListBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.list_state_view;
      NautilusListStateView listStateView = rootView.findViewById(id);
      if (listStateView == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's LinearLayout root.
      return new FragmentNautilusShopListBinding((LinearLayout) rootView, toolbar, recycler,
          swipeRefresh, listStateView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
