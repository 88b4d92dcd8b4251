package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.shop.R;

/**
 * Binding for R.layout.fragment_nautilus_shop_search_tag: the tag filter screen: its toolbar, the
 * container that the sections are added to, the search button and the loading indicator.
 */
public final class FragmentNautilusShopSearchTagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout shopSearchTagContainer;

  @NonNull
  public final Button buttonSubmit;

  @NonNull
  public final ProgressBar progressCircular;

  private FragmentNautilusShopSearchTagBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar toolbar, @NonNull LinearLayout shopSearchTagContainer,
      @NonNull Button buttonSubmit, @NonNull ProgressBar progressCircular) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.shopSearchTagContainer = shopSearchTagContainer;
    this.buttonSubmit = buttonSubmit;
    this.progressCircular = progressCircular;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNautilusShopSearchTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNautilusShopSearchTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.fragment_nautilus_shop_search_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNautilusShopSearchTagBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.shop_search_tag_container;
      LinearLayout shopSearchTagContainer = rootView.findViewById(id);
      if (shopSearchTagContainer == null) {
        break missingId;
      }

      id = R.id.button_submit;
      Button buttonSubmit = rootView.findViewById(id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = rootView.findViewById(id);
      if (progressCircular == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's LinearLayout root.
      return new FragmentNautilusShopSearchTagBinding((LinearLayout) rootView, toolbar,
          shopSearchTagContainer, buttonSubmit, progressCircular);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
