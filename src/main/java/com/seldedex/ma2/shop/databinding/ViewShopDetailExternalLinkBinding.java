package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.shop.R;

/**
 * Binding for R.layout.view_shop_detail_external_link: a link button of the shop detail. The
 * fragment pads the FrameLayout root.
 */
public final class ViewShopDetailExternalLinkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonExternalLink;

  private ViewShopDetailExternalLinkBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonExternalLink) {
    this.rootView = rootView;
    this.buttonExternalLink = buttonExternalLink;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShopDetailExternalLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShopDetailExternalLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.view_shop_detail_external_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShopDetailExternalLinkBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    missingId: {
      id = R.id.button_external_link;
      Button buttonExternalLink = rootView.findViewById(id);
      if (buttonExternalLink == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's FrameLayout root.
      return new ViewShopDetailExternalLinkBinding((FrameLayout) rootView, buttonExternalLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
