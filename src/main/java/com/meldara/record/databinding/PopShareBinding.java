/*
 * Binds the pop_share layout to typed view references. inflate builds the tree and passes it to
 * bind. bind finds five required children by id in a fixed order and throws, naming the first
 * missing id, before any holder exists. Unlike the RelativeLayout-rooted bindings, this layout's
 * root is a LinearLayout, and bind casts to that type.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

/**
 * Instances come only from bind, so every field is a view that was actually found.
 */
public final class PopShareBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the root to that class; getRoot returns it with that
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageClose;

  @NonNull
  public final LinearLayout llCopy;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final LinearLayout llWeixin;

  @NonNull
  public final TextView tvCancel;

  private PopShareBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageClose,
      @NonNull LinearLayout llCopy, @NonNull LinearLayout llMessage, @NonNull LinearLayout llWeixin,
      @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.imageClose = imageClose;
    this.llCopy = llCopy;
    this.llMessage = llMessage;
    this.llWeixin = llWeixin;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root rather than the parent;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.pop_share, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with ClassCastException at the constructor call if the given root is not a LinearLayout.
   */
  @NonNull
  public static PopShareBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.image_close;
      ImageView imageClose = ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      id = R.id.ll_copy;
      LinearLayout llCopy = ViewBindings.findChildViewById(rootView, id);
      if (llCopy == null) {
        break missingId;
      }

      id = R.id.ll_message;
      LinearLayout llMessage = ViewBindings.findChildViewById(rootView, id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.ll_weixin;
      LinearLayout llWeixin = ViewBindings.findChildViewById(rootView, id);
      if (llWeixin == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view.
      return new PopShareBinding((LinearLayout) rootView, imageClose, llCopy, llMessage, llWeixin,
          tvCancel);
    }
    // For example, if ll_message is absent, the exception names it, and ll_weixin and tv_cancel
    // are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
