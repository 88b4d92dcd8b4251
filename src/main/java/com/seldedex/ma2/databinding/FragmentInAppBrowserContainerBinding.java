/*
 * Inflates the in-app browser container layout, a FrameLayout root wrapping one
 * FragmentContainerView, and exposes that container so a fragment can be placed into it. The
 * inflate overloads defer to bind, which resolves the container by id and keeps it, together with
 * the root, in final fields.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.seldedex.ma2.R;

public final class FragmentInAppBrowserContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Only the view is found and held here; this class adds no fragment to it.
   */
  @NonNull
  public final FragmentContainerView containerInAppBrowser;

  private FragmentInAppBrowserContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView containerInAppBrowser) {
    this.rootView = rootView;
    this.containerInAppBrowser = containerInAppBrowser;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInAppBrowserContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInAppBrowserContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value equal to the new FrameLayout, which bind casts; the
    // parent only shapes its layout params until addView attaches it.
    View root = inflater.inflate(R.layout.fragment_in_app_browser_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInAppBrowserContainerBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.container_in_app_browser;
      // If an element with this id exists but is not a FragmentContainerView, the implicit cast on
      // assignment throws ClassCastException instead of reaching the missing-id path.
      FragmentContainerView containerInAppBrowser = rootView.findViewById(id);
      if (containerInAppBrowser == null) {
        break missingId;
      }

      return new FragmentInAppBrowserContainerBinding((FrameLayout) rootView,
          containerInAppBrowser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
