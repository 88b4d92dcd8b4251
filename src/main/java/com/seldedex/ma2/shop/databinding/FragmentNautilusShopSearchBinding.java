/*
 * Wraps one inflated map-search layout so callers reach its views as typed final fields instead of
 * repeated lookups. Either inflate overload inflates the layout unattached, optionally adds the
 * root to the given parent, and then hands the root to bind. bind resolves every required id below
 * the root and builds the instance through the private constructor. The fields are set once and
 * never change, so a binding stays tied to the one view tree it was built from; inflating again
 * yields a new tree and a new binding.
 */
package com.seldedex.ma2.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.seldedex.ma2.shop.R;

/**
 * Binding for R.layout.fragment_nautilus_shop_search: the map search: the toolbar with the keyword
 * field and the filter button, the bar of search conditions, the map, the location button and the
 * bottom sheet with the result list. The CoordinatorLayout root is what the sheet's
 * BottomSheetBehavior needs.
 */
public final class FragmentNautilusShopSearchBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as CoordinatorLayout
   * rather than as the plain View that the ViewBinding interface declares.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button buttonSearch;

  @NonNull
  public final TextInputLayout textInputSearch;

  /**
   * The editable child inside textInputSearch; the entered text lives on this view, while the
   * TextInputLayout wraps it.
   */
  @NonNull
  public final TextInputEditText textInputEditSearch;

  @NonNull
  public final LinearLayout searchConditionContainer;

  @NonNull
  public final TextView textViewTagTitle;

  @NonNull
  public final Button buttonSearchConditionClear;

  @NonNull
  public final RecyclerView recyclerViewTag;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final ConstraintLayout bottomSheet;

  /**
   * Typed as plain View, so any view class under this id is accepted without a cast failing.
   */
  @NonNull
  public final View contentHandle;

  @NonNull
  public final Button buttonShowList;

  @NonNull
  public final FrameLayout shopListContainer;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout contentContainer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * this is what lets the fields carry NonNull.
   */
  private FragmentNautilusShopSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Toolbar toolbar, @NonNull Button buttonSearch,
      @NonNull TextInputLayout textInputSearch, @NonNull TextInputEditText textInputEditSearch,
      @NonNull LinearLayout searchConditionContainer, @NonNull TextView textViewTagTitle,
      @NonNull Button buttonSearchConditionClear, @NonNull RecyclerView recyclerViewTag,
      @NonNull ExtendedFloatingActionButton fab, @NonNull ConstraintLayout bottomSheet,
      @NonNull View contentHandle, @NonNull Button buttonShowList,
      @NonNull FrameLayout shopListContainer, @NonNull FrameLayout container,
      @NonNull LinearLayout contentContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.buttonSearch = buttonSearch;
    this.textInputSearch = textInputSearch;
    this.textInputEditSearch = textInputEditSearch;
    this.searchConditionContainer = searchConditionContainer;
    this.textViewTagTitle = textViewTagTitle;
    this.buttonSearchConditionClear = buttonSearchConditionClear;
    this.recyclerViewTag = recyclerViewTag;
    this.fab = fab;
    this.bottomSheet = bottomSheet;
    this.contentHandle = contentHandle;
    this.buttonShowList = buttonShowList;
    this.shopListContainer = shopListContainer;
    this.container = container;
    this.contentContainer = contentContainer;
  }

  /**
   * The covariant return lets callers use CoordinatorLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_* attributes are not turned into LayoutParams until
   * some parent adds it.
   */
  @NonNull
  public static FragmentNautilusShopSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNautilusShopSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching needs a parent.
    View root = inflater.inflate(R.layout.fragment_nautilus_shop_search, parent, false);
    // Adding the root here instead of passing true to the inflater keeps root as the inflated
    // view; with true the inflater would return the parent, and bind would receive the wrong view.
    // A null parent with true throws NullPointerException on this line.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so when a required view is missing the exception is thrown with the
    // root already attached to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentNautilusShopSearchBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported. A view of another
    // class under an id throws ClassCastException at its assignment.
    int id;
    // A failed lookup breaks out of this labelled block, skipping the return and falling through
    // to the error path with id still holding the id that was not found.
    missingId: {
      // Shared ids such as toolbar are searched only within rootView's subtree, so the match comes
      // from this layout, not from other screens.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.button_search;
      Button buttonSearch = rootView.findViewById(id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.text_input_search;
      TextInputLayout textInputSearch = rootView.findViewById(id);
      if (textInputSearch == null) {
        break missingId;
      }

      id = R.id.text_input_edit_search;
      TextInputEditText textInputEditSearch = rootView.findViewById(id);
      if (textInputEditSearch == null) {
        break missingId;
      }

      id = R.id.search_condition_container;
      LinearLayout searchConditionContainer = rootView.findViewById(id);
      if (searchConditionContainer == null) {
        break missingId;
      }

      id = R.id.text_view_tag_title;
      TextView textViewTagTitle = rootView.findViewById(id);
      if (textViewTagTitle == null) {
        break missingId;
      }

      id = R.id.button_search_condition_clear;
      Button buttonSearchConditionClear = rootView.findViewById(id);
      if (buttonSearchConditionClear == null) {
        break missingId;
      }

      id = R.id.recycler_view_tag;
      RecyclerView recyclerViewTag = rootView.findViewById(id);
      if (recyclerViewTag == null) {
        break missingId;
      }

      id = R.id.fab;
      ExtendedFloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.bottom_sheet;
      ConstraintLayout bottomSheet = rootView.findViewById(id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.content_handle;
      View contentHandle = rootView.findViewById(id);
      if (contentHandle == null) {
        break missingId;
      }

      id = R.id.button_show_list;
      Button buttonShowList = rootView.findViewById(id);
      if (buttonShowList == null) {
        break missingId;
      }

      id = R.id.shop_list_container;
      FrameLayout shopListContainer = rootView.findViewById(id);
      if (shopListContainer == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      // For example, if only content_container were absent, the fourteen lookups before it
      // succeed, this one returns null, and the break leaves id set to R.id.content_container for
      // the message.
      id = R.id.content_container;
      LinearLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is this layout's CoordinatorLayout root.
      return new FragmentNautilusShopSearchBinding((CoordinatorLayout) rootView, toolbar,
          buttonSearch, textInputSearch, textInputEditSearch, searchConditionContainer,
          textViewTagTitle, buttonSearchConditionClear, recyclerViewTag, fab, bottomSheet,
          contentHandle, buttonShowList, shopListContainer, container, contentContainer);
    }
    // Converts the int id into its package:type/entry resource name, so the message names the
    // entry rather than a raw number. An id unknown to these resources makes this call throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException matches the non-null contract of the fields; whoever catches it can
    // read which view was missing from the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
