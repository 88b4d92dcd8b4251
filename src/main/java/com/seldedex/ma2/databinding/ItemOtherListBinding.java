/*
 * Gives a list row layout typed access to its single text view. inflate ends in bind, which throws
 * naming text_other_name if that id is missing and otherwise wraps the root.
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

import com.seldedex.ma2.R;

public final class ItemOtherListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only child exposed; any other views in the row are reachable only through getRoot.
   */
  @NonNull
  public final TextView textOtherName;

  private ItemOtherListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textOtherName) {
    this.rootView = rootView;
    this.textOtherName = textOtherName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOtherListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOtherListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; attachToParent true then needs a non-null parent for the addView
    // below.
    View root = inflater.inflate(R.layout.item_other_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOtherListBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.text_other_name;
      TextView textOtherName = rootView.findViewById(id);
      if (textOtherName == null) {
        break missingId;
      }

      // Besides the id check, the cast requires the row's root to be a ConstraintLayout, or
      // ClassCastException is thrown.
      return new ItemOtherListBinding((ConstraintLayout) rootView, textOtherName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
