/*
 * Gives typed access to the banner item layout: its root ConstraintLayout and the image inside it.
 * inflate builds the layout, adds it to parent when asked, and passes the root to bind. bind looks
 * up the image by id and throws a NullPointerException naming item_image's resource when the image
 * is absent.
 */
package com.seldedex.ma2.banner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.banner.R;

/**
 * Binding for R.layout.view_banner_item: one banner image. The root is the ConstraintLayout
 * [constraint] itself, so a list can add it as it is.
 */
public final class ViewBannerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ImageView itemImage;

  private ViewBannerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraint, @NonNull ImageView itemImage) {
    this.rootView = rootView;
    this.constraint = constraint;
    this.itemImage = itemImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBannerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBannerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only lends layout params; when attachToParent is true, parent must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.view_banner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBannerItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // constraint is the root itself, so it needs no lookup; a root of any other class throws
      // ClassCastException here.
      ConstraintLayout constraint = (ConstraintLayout) rootView;

      id = R.id.item_image;
      ImageView itemImage = rootView.findViewById(id);
      if (itemImage == null) {
        break missingId;
      }

      return new ViewBannerItemBinding((ConstraintLayout) rootView, constraint, itemImage);
    }
    // Turns the numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
