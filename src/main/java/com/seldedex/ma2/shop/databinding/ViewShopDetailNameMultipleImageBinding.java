package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.shop.R;

/**
 * Binding for R.layout.view_shop_detail_name_multiple_image: the shop detail's name and address
 * with the favourite check box, used when the shop has no image or several.
 */
public final class ViewShopDetailNameMultipleImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewShopName;

  @NonNull
  public final TextView textViewShopAddress;

  @NonNull
  public final CheckBox checkboxFavorite;

  private ViewShopDetailNameMultipleImageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewShopName, @NonNull TextView textViewShopAddress,
      @NonNull CheckBox checkboxFavorite) {
    this.rootView = rootView;
    this.textViewShopName = textViewShopName;
    this.textViewShopAddress = textViewShopAddress;
    this.checkboxFavorite = checkboxFavorite;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShopDetailNameMultipleImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShopDetailNameMultipleImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.view_shop_detail_name_multiple_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShopDetailNameMultipleImageBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    missingId: {
      id = R.id.text_view_shop_name;
      TextView textViewShopName = rootView.findViewById(id);
      if (textViewShopName == null) {
        break missingId;
      }

      id = R.id.text_view_shop_address;
      TextView textViewShopAddress = rootView.findViewById(id);
      if (textViewShopAddress == null) {
        break missingId;
      }

      id = R.id.checkbox_favorite;
      CheckBox checkboxFavorite = rootView.findViewById(id);
      if (checkboxFavorite == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's LinearLayout root.
      return new ViewShopDetailNameMultipleImageBinding((LinearLayout) rootView, textViewShopName,
          textViewShopAddress, checkboxFavorite);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
