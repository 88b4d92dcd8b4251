package com.seldedex.ma2.introduction.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.introduction.R;

/**
 * Binding for R.layout.view_introduction_item, one page of the introduction pager. The root
 * ImageView is the page's image, bound as {@link #itemImage}.
 */
public final class ViewIntroductionItemBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView itemImage;

  private ViewIntroductionItemBinding(@NonNull ImageView rootView, @NonNull ImageView itemImage) {
    this.rootView = rootView;
    this.itemImage = itemImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIntroductionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewIntroductionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The pager's RecyclerView is the parent: the page takes its match_parent params from it.
    View root = inflater.inflate(R.layout.view_introduction_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewIntroductionItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException unless rootView is this layout's ImageView root.
    ImageView itemImage = (ImageView) rootView;

    return new ViewIntroductionItemBinding((ImageView) rootView, itemImage);
  }
}
