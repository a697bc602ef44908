/*
 * Binds the pop_remote_record layout to typed view references. inflate creates the tree and calls
 * bind. bind resolves seven required children by id in a fixed order and builds the holder only
 * when none is missing. On a missing child it throws with the resource name of the first absent
 * id. Its fields are final, so one binding describes one view tree for its whole life.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.meldara.record.view.TextScrollView;

/**
 * Only bind can construct this class, which guarantees each field below holds a found view.
 */
public final class PopRemoteRecordBinding implements ViewBinding {
  /**
   * Exposed via getRoot and typed RelativeLayout to match the cast in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout back;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final TextScrollView recyleTips;

  @NonNull
  public final LinearLayout rlContainer;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvRecord;

  @NonNull
  public final TextView tvTips;

  /**
   * Assigns the references without checks; bind has already verified each one is non-null.
   */
  private PopRemoteRecordBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout back,
      @NonNull ImageView imageBack, @NonNull TextScrollView recyleTips,
      @NonNull LinearLayout rlContainer, @NonNull TextView tvMessage, @NonNull TextView tvRecord,
      @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.back = back;
    this.imageBack = imageBack;
    this.recyleTips = recyleTips;
    this.rlContainer = rlContainer;
    this.tvMessage = tvMessage;
    this.tvRecord = tvRecord;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopRemoteRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopRemoteRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested. With true, the inflater returns the
    // parent, and bind would be handed the parent instead of this layout's root.
    View root = inflater.inflate(R.layout.pop_remote_record, parent, false);
    // attachToParent true needs a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root passed in must itself be a RelativeLayout; the lookups search its subtree, and the
   * final cast applies to the root.
   */
  @NonNull
  public static PopRemoteRecordBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.back;
      RelativeLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.image_back;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.recyle_tips;
      TextScrollView recyleTips = ViewBindings.findChildViewById(rootView, id);
      if (recyleTips == null) {
        break missingId;
      }

      id = R.id.rl_container;
      // rlContainer is declared LinearLayout, so a view of another class under rl_container throws
      // ClassCastException at this assignment.
      LinearLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_record;
      TextView tvRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvRecord == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // Reached only when every one of the seven lookups succeeded.
      return new PopRemoteRecordBinding((RelativeLayout) rootView, back, imageBack, recyleTips,
          rlContainer, tvMessage, tvRecord, tvTips);
    }
    // id holds the lookup that stopped the block. If recyle_tips and tv_tips are both missing,
    // only recyle_tips is named, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
