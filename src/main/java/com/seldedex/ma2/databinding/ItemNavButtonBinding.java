/*
 * Gives a navigation button item typed access to its icon and label inside a card root. inflate
 * defers to bind, which requires both ids and returns an instance only when each one is found.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.seldedex.ma2.R;

public final class ItemNavButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView imgNavIcon;

  @NonNull
  public final TextView textNavName;

  private ItemNavButtonBinding(@NonNull MaterialCardView rootView, @NonNull ImageView imgNavIcon,
      @NonNull TextView textNavName) {
    this.rootView = rootView;
    this.imgNavIcon = imgNavIcon;
    this.textNavName = textNavName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNavButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNavButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true, the root is added to parent by hand below,
    // so parent must then not be null.
    View root = inflater.inflate(R.layout.item_nav_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNavButtonBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.img_nav_icon;
      ImageView imgNavIcon = rootView.findViewById(id);
      if (imgNavIcon == null) {
        break missingId;
      }

      id = R.id.text_nav_name;
      TextView textNavName = rootView.findViewById(id);
      if (textNavName == null) {
        break missingId;
      }

      // The cast needs the layout root to be a MaterialCardView; having both ids present is not
      // enough on its own.
      return new ItemNavButtonBinding((MaterialCardView) rootView, imgNavIcon, textNavName);
    }
    // getResourceName gives a package:type/entry string, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
