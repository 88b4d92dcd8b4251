/*
 * Holds typed references to the views of the content detail layout, so the detail screen needs no
 * id lookups of its own. inflate builds the view tree from the layout and hands its root to bind.
 * bind finds each of the nine required children by id and stops at the first absent one with a
 * NullPointerException that names it. Otherwise it casts the root to FrameLayout and keeps every
 * view in a final field, and getRoot returns that root as the view to show.
 */
package com.seldedex.ma2.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.seldedex.ma2.view.NautilusLoadingView;
import com.seldedex.ma2.content.R;

/**
 * Binding for R.layout.fragment_content_detail: the toolbar, the content's image, date, title,
 * categories, text and favourite check box in a ConstraintLayout, and the loading view over them.
 */
public final class FragmentContentDetailBinding implements ViewBinding {
  /**
   * The layout's outermost view. It stays private and callers reach it through getRoot, which
   * narrows the type to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox checkboxFavorite;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ImageView imageViewContent;

  @NonNull
  public final NautilusLoadingView loadingView;

  @NonNull
  public final TextView textViewCategory;

  @NonNull
  public final TextView textViewContentText;

  @NonNull
  public final TextView textViewPublishStartDatetime;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private FragmentContentDetailBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox checkboxFavorite, @NonNull ConstraintLayout constraint,
      @NonNull ImageView imageViewContent, @NonNull NautilusLoadingView loadingView,
      @NonNull TextView textViewCategory, @NonNull TextView textViewContentText,
      @NonNull TextView textViewPublishStartDatetime, @NonNull TextView textViewTitle,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.checkboxFavorite = checkboxFavorite;
    this.constraint = constraint;
    this.imageViewContent = imageViewContent;
    this.loadingView = loadingView;
    this.textViewCategory = textViewCategory;
    this.textViewContentText = textViewContentText;
    this.textViewPublishStartDatetime = textViewPublishStartDatetime;
    this.textViewTitle = textViewTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's own
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_content_detail, parent, false);
    // Attaching needs a real parent: if parent is null while attachToParent is true, addView is
    // called on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Even when attached, the binding wraps the inflated root, not the parent it was added to.
    return bind(root);
  }

  @NonNull
  public static FragmentContentDetailBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    // The labeled block sends every failed lookup to one error path, where id still holds the last
    // id searched.
    missingId: {
      // Lookups run in this order: checkbox, constraint, image, loading view, category, text,
      // date, title, toolbar. If both the image and the title are missing, only the image's id is
      // reported.
      id = R.id.checkbox_favorite;
      CheckBox checkboxFavorite = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFavorite == null) {
        break missingId;
      }

      id = R.id.constraint;
      ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.image_view_content;
      ImageView imageViewContent = ViewBindings.findChildViewById(rootView, id);
      if (imageViewContent == null) {
        break missingId;
      }

      id = R.id.loading_view;
      NautilusLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.text_view_category;
      TextView textViewCategory = ViewBindings.findChildViewById(rootView, id);
      if (textViewCategory == null) {
        break missingId;
      }

      id = R.id.text_view_content_text;
      TextView textViewContentText = ViewBindings.findChildViewById(rootView, id);
      if (textViewContentText == null) {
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

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new FragmentContentDetailBinding((FrameLayout) rootView, checkboxFavorite, constraint,
          imageViewContent, loadingView, textViewCategory, textViewContentText,
          textViewPublishStartDatetime, textViewTitle, toolbar);
    }
    // getResourceName turns the int id into its package:id/name form for the message; an id
    // unknown to the resources would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps the @NonNull return of bind true on every path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
