package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.shop.R;

/**
 * Binding for R.layout.fragment_nautilus_shop_detail: the shop detail: its toolbar, the container
 * that the sections are added to, and the loading indicator. The fragment measures the LinearLayout
 * root.
 */
public final class FragmentNautilusShopDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout shopContainer;

  @NonNull
  public final ProgressBar loadingView;

  private FragmentNautilusShopDetailBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar toolbar, @NonNull LinearLayout shopContainer,
      @NonNull ProgressBar loadingView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.shopContainer = shopContainer;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNautilusShopDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNautilusShopDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.fragment_nautilus_shop_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNautilusShopDetailBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.shop_container;
      LinearLayout shopContainer = rootView.findViewById(id);
      if (shopContainer == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's LinearLayout root.
      return new FragmentNautilusShopDetailBinding((LinearLayout) rootView, toolbar, shopContainer,
          loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
