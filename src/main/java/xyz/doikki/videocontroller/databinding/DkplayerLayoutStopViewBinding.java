/*
 * Typed references to the stop-view layout: the root, the stop and start views, and the
 * exit-fullscreen button. inflate always inflates without attaching, adds the root to the parent
 * only on request, and then calls bind. bind takes the root itself as completeContainer and then
 * looks up three children in a fixed order, throwing a NullPointerException that names the first
 * one that is absent.
 */
package xyz.doikki.videocontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.doikki.videocontroller.R;

public final class DkplayerLayoutStopViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, because bind casts the root itself rather than looking up a
   * child.
   */
  @NonNull
  public final FrameLayout completeContainer;

  @NonNull
  public final ImageView ivStop;

  @NonNull
  public final ImageView stopFullscreen;

  @NonNull
  public final View viewStart;

  private DkplayerLayoutStopViewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout completeContainer, @NonNull ImageView ivStop,
      @NonNull ImageView stopFullscreen, @NonNull View viewStart) {
    this.rootView = rootView;
    this.completeContainer = completeContainer;
    this.ivStop = ivStop;
    this.stopFullscreen = stopFullscreen;
    this.viewStart = viewStart;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DkplayerLayoutStopViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DkplayerLayoutStopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent supplies layout parameters only.
    View root = inflater.inflate(R.layout.dkplayer_layout_stop_view, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DkplayerLayoutStopViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself is used as the container, so no ID lookup can fail at this step and a
      // non-FrameLayout root throws a ClassCastException here.
      FrameLayout completeContainer = (FrameLayout) rootView;

      // The lookup order iv_stop, stop_fullscreen, view_start decides which ID is reported when
      // several are missing.
      id = R.id.iv_stop;
      ImageView ivStop = ViewBindings.findChildViewById(rootView, id);
      if (ivStop == null) {
        break missingId;
      }

      id = R.id.stop_fullscreen;
      ImageView stopFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (stopFullscreen == null) {
        break missingId;
      }

      id = R.id.view_start;
      View viewStart = ViewBindings.findChildViewById(rootView, id);
      if (viewStart == null) {
        break missingId;
      }

      return new DkplayerLayoutStopViewBinding((FrameLayout) rootView, completeContainer, ivStop,
          stopFullscreen, viewStart);
    }
    // id still holds the ID of the first lookup that returned null, so only that one view is named
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
