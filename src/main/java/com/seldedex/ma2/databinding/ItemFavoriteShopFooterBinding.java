/*
 * Gives a footer row layout typed access to its image and text views. inflate builds the tree and
 * calls bind; bind looks up both ids in order and throws naming the first one missing, so an
 * instance always holds both views.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.R;

public final class ItemFavoriteShopFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgFavoritePlus;

  @NonNull
  public final TextView textFavoritePlus;

  private ItemFavoriteShopFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgFavoritePlus, @NonNull TextView textFavoritePlus) {
    this.rootView = rootView;
    this.imgFavoritePlus = imgFavoritePlus;
    this.textFavoritePlus = textFavoritePlus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFavoriteShopFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a root attached to nothing; its XML layout parameters are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoriteShopFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_favorite_shop_footer, parent, false);
    // Adding is done here rather than by the inflater, and it needs a non-null parent when
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoriteShopFooterBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // id is reassigned before each lookup, so after a break it holds the failing id; if
    // img_favorite_plus is absent, text_favorite_plus is never checked.
    missingId: {
      id = R.id.img_favorite_plus;
      ImageView imgFavoritePlus = rootView.findViewById(id);
      if (imgFavoritePlus == null) {
        break missingId;
      }

      id = R.id.text_favorite_plus;
      TextView textFavoritePlus = rootView.findViewById(id);
      if (textFavoritePlus == null) {
        break missingId;
      }

      return new ItemFavoriteShopFooterBinding((ConstraintLayout) rootView, imgFavoritePlus,
          textFavoritePlus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
