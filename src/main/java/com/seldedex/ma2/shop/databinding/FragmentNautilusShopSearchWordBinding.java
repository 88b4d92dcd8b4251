package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.shop.R;

/**
 * Binding for R.layout.fragment_nautilus_shop_search_word: the keyword screen: the search field,
 * the cancel button, the history title and the history list.
 */
public final class FragmentNautilusShopSearchWordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText textInputEditSearch;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final RecyclerView recycler;

  private FragmentNautilusShopSearchWordBinding(@NonNull LinearLayout rootView,
      @NonNull EditText textInputEditSearch, @NonNull Button buttonCancel,
      @NonNull TextView textViewTitle, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.textInputEditSearch = textInputEditSearch;
    this.buttonCancel = buttonCancel;
    this.textViewTitle = textViewTitle;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNautilusShopSearchWordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNautilusShopSearchWordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.fragment_nautilus_shop_search_word, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNautilusShopSearchWordBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    missingId: {
      id = R.id.text_input_edit_search;
      EditText textInputEditSearch = rootView.findViewById(id);
      if (textInputEditSearch == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      TextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's LinearLayout root.
      return new FragmentNautilusShopSearchWordBinding((LinearLayout) rootView, textInputEditSearch,
          buttonCancel, textViewTitle, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
