/*
 * Gives a thumbnail item layout typed access to its button, image and name text. inflate creates a
 * detached tree and always passes it to bind. bind looks up the three ids in order and builds the
 * object only when all are present; otherwise it throws with the resource name of the first
 * missing id.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.seldedex.ma2.R;

public final class ItemFavoriteShopThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnFavoriteShopLeaflet;

  /**
   * Typed as ShapeableImageView, so a plain ImageView under this id fails bind's assignment with
   * ClassCastException instead of being accepted.
   */
  @NonNull
  public final ShapeableImageView imgFavoriteShop;

  @NonNull
  public final TextView textFavoriteShopName;

  private ItemFavoriteShopThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnFavoriteShopLeaflet, @NonNull ShapeableImageView imgFavoriteShop,
      @NonNull TextView textFavoriteShopName) {
    this.rootView = rootView;
    this.btnFavoriteShopLeaflet = btnFavoriteShopLeaflet;
    this.imgFavoriteShop = imgFavoriteShop;
    this.textFavoriteShopName = textFavoriteShopName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFavoriteShopThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoriteShopThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so layout parameters can be built for it; attaching happens below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_favorite_shop_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoriteShopThumbnailBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // Checks stop at the first miss: if btn_favorite_shop_leaflet is absent, the other two ids are
    // never looked up and the message names only the button.
    missingId: {
      id = R.id.btn_favorite_shop_leaflet;
      MaterialButton btnFavoriteShopLeaflet = rootView.findViewById(id);
      if (btnFavoriteShopLeaflet == null) {
        break missingId;
      }

      id = R.id.img_favorite_shop;
      ShapeableImageView imgFavoriteShop = rootView.findViewById(id);
      if (imgFavoriteShop == null) {
        break missingId;
      }

      id = R.id.text_favorite_shop_name;
      TextView textFavoriteShopName = rootView.findViewById(id);
      if (textFavoriteShopName == null) {
        break missingId;
      }

      return new ItemFavoriteShopThumbnailBinding((ConstraintLayout) rootView, btnFavoriteShopLeaflet,
          imgFavoriteShop, textFavoriteShopName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
