package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.shop.R;

/**
 * Binding for R.layout.fragment_nautilus_shop_search_result_list: the result list in the map's
 * bottom sheet and the text shown when nothing matched.
 */
public final class FragmentNautilusShopSearchResultListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView emptyText;

  private FragmentNautilusShopSearchResultListBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recycler, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.recycler = recycler;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNautilusShopSearchResultListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNautilusShopSearchResultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.fragment_nautilus_shop_search_result_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNautilusShopSearchResultListBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's FrameLayout root.
      return new FragmentNautilusShopSearchResultListBinding((FrameLayout) rootView, recycler,
          emptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
