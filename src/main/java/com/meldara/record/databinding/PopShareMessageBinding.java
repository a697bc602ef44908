/*
 * Binds the pop_share_message layout to typed view references. inflate creates the tree and calls
 * bind. bind resolves four required children by id in a fixed order and constructs the holder only
 * when all are present. Otherwise it throws with the first missing id's resource name.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

/**
 * The private constructor means only bind creates instances, so no field is null.
 */
public final class PopShareMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the plain RecyclerView found under rv_person. A view of another class under that id
   * makes bind throw ClassCastException.
   */
  @NonNull
  public final RecyclerView rvPerson;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTips;

  private PopShareMessageBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView rvPerson,
      @NonNull TextView tvCancel, @NonNull TextView tvConfirm, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.rvPerson = rvPerson;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopShareMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to attach to or take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopShareMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root, not the parent.
    View root = inflater.inflate(R.layout.pop_share_message, parent, false);
    // Requires a non-null parent when attaching, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search only the given root's subtree, so ids such as tv_cancel that other layouts also
   * use do not clash. The root itself must be a RelativeLayout.
   */
  @NonNull
  public static PopShareMessageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.rv_person;
      RecyclerView rvPerson = ViewBindings.findChildViewById(rootView, id);
      if (rvPerson == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded.
      return new PopShareMessageBinding((RelativeLayout) rootView, rvPerson, tvCancel, tvConfirm,
          tvTips);
    }
    // If tv_confirm and tv_tips are both absent, only tv_confirm is reported, since the block
    // exits at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
