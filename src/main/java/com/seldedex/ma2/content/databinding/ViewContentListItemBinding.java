/*
 * Gives typed access to the views of one content list row. inflate creates the row from its layout
 * without attaching it and passes the root to bind. bind looks up four children by id and fails
 * with a NullPointerException naming the first absent one. It then uses the root itself as the
 * constraint view, so constraint and getRoot return the same object.
 */
package com.seldedex.ma2.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldedex.ma2.content.R;

/**
 * Binding for R.layout.view_content_list_item, one row of a content list. The root is the
 * ConstraintLayout with id constraint, so the row's click goes to the root.
 */
public final class ViewContentListItemBinding implements ViewBinding {
  /**
   * Same object as the public constraint field; both point at the row's root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkboxFavorite;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ImageView imageViewContent;

  @NonNull
  public final TextView textViewPublishStartDatetime;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private, so instances come only from bind after all four lookups have succeeded.
   */
  private ViewContentListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkboxFavorite, @NonNull ConstraintLayout constraint,
      @NonNull ImageView imageViewContent, @NonNull TextView textViewPublishStartDatetime,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.checkboxFavorite = checkboxFavorite;
    this.constraint = constraint;
    this.imageViewContent = imageViewContent;
    this.textViewPublishStartDatetime = textViewPublishStartDatetime;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the row's root layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewContentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.view_content_list_item, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewContentListItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    // Each failed lookup breaks out of this block to the shared error path, with id still holding
    // the id that was not found.
    missingId: {
      // The order is checkbox, image, date, title. A row missing both date and title reports only
      // the date's id. constraint is not searched by id but taken from the root below.
      id = R.id.checkbox_favorite;
      CheckBox checkboxFavorite = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFavorite == null) {
        break missingId;
      }

      id = R.id.image_view_content;
      ImageView imageViewContent = ViewBindings.findChildViewById(rootView, id);
      if (imageViewContent == null) {
        break missingId;
      }

      id = R.id.text_view_publish_start_datetime;
      TextView textViewPublishStartDatetime = ViewBindings.findChildViewById(rootView, id);
      if (textViewPublishStartDatetime == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root itself carries R.id.constraint.
      ConstraintLayout constraint = (ConstraintLayout) rootView;

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new ViewContentListItemBinding((ConstraintLayout) rootView, checkboxFavorite,
          constraint, imageViewContent, textViewPublishStartDatetime, textViewTitle);
    }
    // The id is turned into its resource name, so the message names the view rather than a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
