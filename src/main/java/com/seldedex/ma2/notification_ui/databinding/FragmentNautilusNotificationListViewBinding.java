/*
 * Ties the notification list layout to typed view fields. inflate inflates the layout without
 * attaching it, attaches it by hand if asked, and hands the root to bind. bind finds the list
 * state view, recycler, swipe refresh layout and toolbar by id, and builds the binding only when
 * all four exist. Otherwise it throws NullPointerException naming the first missing id.
 */
package com.seldedex.ma2.notification_ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.notification_ui.R;
import com.seldedex.ma2.view.NautilusListStateView;

/**
 * Binding for R.layout.fragment_nautilus_notification_list_view. The recycler sits inside the
 * swipe refresh layout and the list state view lies over both.
 */
public final class FragmentNautilusNotificationListViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NautilusListStateView listStateView;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, which has checked every view for null.
   */
  private FragmentNautilusNotificationListViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull NautilusListStateView listStateView, @NonNull RecyclerView recycler,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.listStateView = listStateView;
    this.recycler = recycler;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNautilusNotificationListViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNautilusNotificationListViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it supply layout params for the root's layout_
    // attributes, while inflate still returns the root itself; attaching afterwards keeps bind
    // working on the root rather than on the parent.
    View root = inflater.inflate(R.layout.fragment_nautilus_notification_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNautilusNotificationListViewBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    // Each failed lookup breaks out of this labeled block with id set to the view it sought, so
    // the code after the block runs only when a view is missing.
    missingId: {
      id = R.id.list_state_view;
      NautilusListStateView listStateView = rootView.findViewById(id);
      if (listStateView == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout with another root type throws
      // ClassCastException here.
      return new FragmentNautilusNotificationListViewBinding((ConstraintLayout) rootView,
          listStateView, recycler, swipeRefresh, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
