/*
 * Gives a user info card layout typed access to its code image and code label. inflate hands a
 * detached tree to bind, which requires both ids in order and throws naming the first one missing,
 * so an instance never holds a null view.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.R;

public final class UserInfoViewCustomBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView nautilusUserInfoCodeImage;

  @NonNull
  public final TextView nautilusUserInfoCodeLabel;

  private UserInfoViewCustomBinding(@NonNull CardView rootView,
      @NonNull ImageView nautilusUserInfoCodeImage,
      @NonNull TextView nautilusUserInfoCodeLabel) {
    this.rootView = rootView;
    this.nautilusUserInfoCodeImage = nautilusUserInfoCodeImage;
    this.nautilusUserInfoCodeLabel = nautilusUserInfoCodeLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInfoViewCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInfoViewCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the branch below, which requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.user_info_view_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInfoViewCustomBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // id tracks the current lookup: if nautilus_user_info_code_image is absent, the block breaks
    // before the label is checked and the image id is reported.
    missingId: {
      id = R.id.nautilus_user_info_code_image;
      ImageView nautilusUserInfoCodeImage = rootView.findViewById(id);
      if (nautilusUserInfoCodeImage == null) {
        break missingId;
      }

      id = R.id.nautilus_user_info_code_label;
      TextView nautilusUserInfoCodeLabel = rootView.findViewById(id);
      if (nautilusUserInfoCodeLabel == null) {
        break missingId;
      }

      return new UserInfoViewCustomBinding((CardView) rootView, nautilusUserInfoCodeImage,
          nautilusUserInfoCodeLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
