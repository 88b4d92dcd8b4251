/*
 * Gives the term-of-use screen typed access to its text view and toolbar without repeated id
 * lookups. Both inflate overloads end in bind, and bind either returns an object with every field
 * filled or throws, so callers never see a null view.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.seldedex.ma2.R;

public final class FragmentTermOfUseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textTermOfUse;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentTermOfUseBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textTermOfUse, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.textTermOfUse = textTermOfUse;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTermOfUseBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree: with a null parent, the root's own layout parameters are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTermOfUseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches by hand below; when attachToParent is true, parent
    // must not be null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_term_of_use, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTermOfUseBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.text_term_of_use_;
      TextView textTermOfUse = rootView.findViewById(id);
      if (textTermOfUse == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentTermOfUseBinding((ConstraintLayout) rootView, textTermOfUse, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
