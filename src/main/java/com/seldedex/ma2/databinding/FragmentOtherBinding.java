/*
 * Binds the fragment_other layout: a ConstraintLayout root holding a RecyclerView and a
 * MaterialToolbar. Both inflate overloads route to bind, which finds the two views by id and
 * returns a binding whose fields stay fixed. No adapter, layout manager or menu is set here;
 * callers configure the list and toolbar through the fields.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.seldedex.ma2.R;

public final class FragmentOtherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvOtherList;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentOtherBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvOtherList, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.rvOtherList = rvOtherList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and the inflated root, not the parent, is what
    // bind receives.
    View root = inflater.inflate(R.layout.fragment_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtherBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.rv_other_list;
      RecyclerView rvOtherList = rootView.findViewById(id);
      if (rvOtherList == null) {
        break missingId;
      }

      // The toolbar is looked up second, so when both views are absent, only rv_other_list is
      // named in the exception.
      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast happens after both lookups; a root other than ConstraintLayout throws
      // ClassCastException rather than the missing-view error.
      return new FragmentOtherBinding((ConstraintLayout) rootView, rvOtherList, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
