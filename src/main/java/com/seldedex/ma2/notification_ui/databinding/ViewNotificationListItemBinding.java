/*
 * Ties one history row layout to its image view and two text views. inflate inflates the row
 * unattached, adds it to the parent if asked, and passes the root to bind. bind finds the three
 * views by id and returns the binding once all exist; otherwise it throws NullPointerException for
 * the first id not found.
 */
package com.seldedex.ma2.notification_ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.notification_ui.R;

/**
 * Binding for R.layout.view_notification_list_item, one row of the notification history.
 */
public final class ViewNotificationListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewContent;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final TextView textViewSendDatetime;

  /**
   * Reached only from bind, so every view handed in has already been found non-null.
   */
  private ViewNotificationListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewContent, @NonNull TextView textViewMessage,
      @NonNull TextView textViewSendDatetime) {
    this.rootView = rootView;
    this.imageViewContent = imageViewContent;
    this.textViewMessage = textViewMessage;
    this.textViewSendDatetime = textViewSendDatetime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent but unattached gives the row the parent's layout params and
    // returns the row itself, which bind needs.
    View root = inflater.inflate(R.layout.view_notification_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationListItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.image_view_content;
      ImageView imageViewContent = rootView.findViewById(id);
      if (imageViewContent == null) {
        break missingId;
      }

      id = R.id.text_view_message;
      TextView textViewMessage = rootView.findViewById(id);
      if (textViewMessage == null) {
        break missingId;
      }

      id = R.id.text_view_send_datetime;
      TextView textViewSendDatetime = rootView.findViewById(id);
      if (textViewSendDatetime == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout fails with ClassCastException if the row's root is
      // another view type.
      return new ViewNotificationListItemBinding((ConstraintLayout) rootView, imageViewContent,
          textViewMessage, textViewSendDatetime);
    }
    // getResourceName returns the id in package:type/entry form, so a missing message view is
    // reported as ...:id/text_view_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
