/*
 * Wraps the item_history layout so callers reach its root LinearLayout and nine named descendants
 * through final fields instead of repeated id lookups. Both inflate overloads inflate the layout
 * and hand the root to bind. bind resolves every view once and throws if any is absent. bind can
 * also be called directly on a view already inflated from this layout, and the fields never change
 * after construction.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class ItemHistoryBinding implements ViewBinding {
  /**
   * Always the exact view bind received, cast to LinearLayout; getRoot hands it back unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final RelativeLayout rlDate;

  @NonNull
  public final RelativeLayout rlState;

  @NonNull
  public final RelativeLayout rlTime;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvMember;

  @NonNull
  public final TextView tvRecordName;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvTime;

  private ItemHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout rlContainer, @NonNull RelativeLayout rlDate,
      @NonNull RelativeLayout rlState, @NonNull RelativeLayout rlTime, @NonNull TextView tvDate,
      @NonNull TextView tvMember, @NonNull TextView tvRecordName, @NonNull TextView tvResult,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.rlContainer = rlContainer;
    this.rlDate = rlDate;
    this.rlState = rlState;
    this.rlTime = rlTime;
    this.tvDate = tvDate;
    this.tvMember = tvMember;
    this.tvRecordName = tvRecordName;
    this.tvResult = tvResult;
    this.tvTime = tvTime;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent-built layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because LayoutInflater would otherwise return the parent instead of
    // the new root. The parent is still passed so the root's layout params suit it, and addView
    // attaches it afterwards.
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the view
    // that was not found.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss, so only one id is reported: with
      // rl_date and tv_time both absent, id is R.id.rl_date at the break and the message names
      // rl_date.
      id = R.id.rl_container;
      RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = R.id.rl_date;
      RelativeLayout rlDate = ViewBindings.findChildViewById(rootView, id);
      if (rlDate == null) {
        break missingId;
      }

      id = R.id.rl_state;
      RelativeLayout rlState = ViewBindings.findChildViewById(rootView, id);
      if (rlState == null) {
        break missingId;
      }

      id = R.id.rl_time;
      RelativeLayout rlTime = ViewBindings.findChildViewById(rootView, id);
      if (rlTime == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_member;
      TextView tvMember = ViewBindings.findChildViewById(rootView, id);
      if (tvMember == null) {
        break missingId;
      }

      id = R.id.tv_record_name;
      TextView tvRecordName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordName == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The view given to bind must be a LinearLayout, or this cast throws ClassCastException
      // after all nine lookups have passed.
      return new ItemHistoryBinding((LinearLayout) rootView, rlContainer, rlDate, rlState, rlTime,
          tvDate, tvMember, tvRecordName, tvResult, tvTime);
    }
    // Reached only through a break. getResourceName turns the int id into a name such as
    // com.meldara.record:id/rl_date for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
