package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.shop.R;

/**
 * Binding for R.layout.view_shop_list_item: a row of the shop list and of the search result list:
 * the shop's image and three texts.
 */
public final class ViewShopListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewTitle;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewBody1;

  @NonNull
  public final TextView textViewBody2;

  private ViewShopListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageViewTitle,
      @NonNull TextView textViewTitle, @NonNull TextView textViewBody1,
      @NonNull TextView textViewBody2) {
    this.rootView = rootView;
    this.imageViewTitle = imageViewTitle;
    this.textViewTitle = textViewTitle;
    this.textViewBody1 = textViewBody1;
    this.textViewBody2 = textViewBody2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShopListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShopListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.view_shop_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShopListItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    missingId: {
      id = R.id.image_view_title;
      ImageView imageViewTitle = rootView.findViewById(id);
      if (imageViewTitle == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      TextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.text_view_body1;
      TextView textViewBody1 = rootView.findViewById(id);
      if (textViewBody1 == null) {
        break missingId;
      }

      id = R.id.text_view_body2;
      TextView textViewBody2 = rootView.findViewById(id);
      if (textViewBody2 == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's LinearLayout root.
      return new ViewShopListItemBinding((LinearLayout) rootView, imageViewTitle, textViewTitle,
          textViewBody1, textViewBody2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
