package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.shop.R;

/**
 * Binding for R.layout.view_shop_detail_image_multiple: an image of the several images section. The
 * padded container is the root itself, found by its own id.
 */
public final class ViewShopDetailImageMultipleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FrameLayout shopDetailImageContainer;

  private ViewShopDetailImageMultipleBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imageView, @NonNull FrameLayout shopDetailImageContainer) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.shopDetailImageContainer = shopDetailImageContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShopDetailImageMultipleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShopDetailImageMultipleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.view_shop_detail_image_multiple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShopDetailImageMultipleBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    missingId: {
      id = R.id.image_view;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.shop_detail_image_container;
      FrameLayout shopDetailImageContainer = rootView.findViewById(id);
      if (shopDetailImageContainer == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's FrameLayout root.
      return new ViewShopDetailImageMultipleBinding((FrameLayout) rootView, imageView,
          shopDetailImageContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
