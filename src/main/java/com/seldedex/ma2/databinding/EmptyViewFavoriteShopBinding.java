/*
 * Binds the empty_view_favorite_shop layout, a ConstraintLayout with one ImageView and one
 * TextView, to typed fields. inflate creates the tree and passes its root to bind. bind requires
 * img_favorite_plus and then text_favorite_plus to be present before building the binding.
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

public final class EmptyViewFavoriteShopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgFavoritePlus;

  @NonNull
  public final TextView textFavoritePlus;

  private EmptyViewFavoriteShopBinding(@NonNull ConstraintLayout rootView,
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
  public static EmptyViewFavoriteShopBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyViewFavoriteShopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching is a separate step below.
    View root = inflater.inflate(R.layout.empty_view_favorite_shop, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyViewFavoriteShopBinding bind(@NonNull View rootView) {
    // When a view is missing, id holds the ID that was not found.
    int id;
    missingId: {
      id = R.id.img_favorite_plus;
      // findViewById searches the whole tree under rootView, so the image may be nested at any
      // depth.
      ImageView imgFavoritePlus = rootView.findViewById(id);
      if (imgFavoritePlus == null) {
        break missingId;
      }

      id = R.id.text_favorite_plus;
      // If the image was found but this text view is absent, id now holds text_favorite_plus, and
      // that is the name reported.
      TextView textFavoritePlus = rootView.findViewById(id);
      if (textFavoritePlus == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new EmptyViewFavoriteShopBinding((ConstraintLayout) rootView, imgFavoritePlus,
          textFavoritePlus);
    }
    // The integer ID becomes its resource name so the exception text identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
