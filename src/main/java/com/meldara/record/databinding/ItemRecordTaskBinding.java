/*
 * Binds the item_record_task layout: a RelativeLayout root and sixteen named descendants, namely
 * one ProgressBar, an ImageView, two LinearLayouts and twelve TextViews. inflate creates the root
 * unattached, adds it to a parent on request, and hands it to bind. bind looks up each descendant
 * once, in a fixed order, and either builds the binding or throws. Since the fields are final and
 * set only in the private constructor, a binding kept in a holder always refers to the same views.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class ItemRecordTaskBinding implements ViewBinding {
  /**
   * The root passed to bind, kept as a RelativeLayout for getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar bar;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LinearLayout llHead;

  @NonNull
  public final TextView outputInfo;

  @NonNull
  public final TextView tvBranch;

  @NonNull
  public final TextView tvChannel;

  @NonNull
  public final TextView tvCreateTime;

  @NonNull
  public final TextView tvCustomerName;

  @NonNull
  public final TextView tvLeftTime;

  @NonNull
  public final TextView tvLocalRecord;

  @NonNull
  public final TextView tvOrder;

  @NonNull
  public final TextView tvPast;

  @NonNull
  public final TextView tvRemoteRecord;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvTime;

  /**
   * Private, so bind is the only route to a binding and every field is set from a successful
   * lookup.
   */
  private ItemRecordTaskBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar bar,
      @NonNull ImageView imageView, @NonNull LinearLayout llContainer,
      @NonNull LinearLayout llHead, @NonNull TextView outputInfo, @NonNull TextView tvBranch,
      @NonNull TextView tvChannel, @NonNull TextView tvCreateTime, @NonNull TextView tvCustomerName,
      @NonNull TextView tvLeftTime, @NonNull TextView tvLocalRecord, @NonNull TextView tvOrder,
      @NonNull TextView tvPast, @NonNull TextView tvRemoteRecord, @NonNull TextView tvState,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.bar = bar;
    this.imageView = imageView;
    this.llContainer = llContainer;
    this.llHead = llHead;
    this.outputInfo = outputInfo;
    this.tvBranch = tvBranch;
    this.tvChannel = tvChannel;
    this.tvCreateTime = tvCreateTime;
    this.tvCustomerName = tvCustomerName;
    this.tvLeftTime = tvLeftTime;
    this.tvLocalRecord = tvLocalRecord;
    this.tvOrder = tvOrder;
    this.tvPast = tvPast;
    this.tvRemoteRecord = tvRemoteRecord;
    this.tvState = tvState;
    this.tvTime = tvTime;
  }

  /**
   * Covariant override of ViewBinding's getRoot, giving callers the RelativeLayout type directly.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given parent-built layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the new root rather than the parent. Attaching
    // is done by addView only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_record_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordTaskBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so it still holds the failed id after a break.
    int id;
    missingId: {
      // The first null ends the block, so only one missing view is reported. With imageView and
      // tv_state both absent, id is R.id.imageView at the break and the message names imageView.
      id = R.id.bar;
      ProgressBar bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.ll_head;
      LinearLayout llHead = ViewBindings.findChildViewById(rootView, id);
      if (llHead == null) {
        break missingId;
      }

      // output_info is looked up like the tv_ views, and a missing one breaks out the same way.
      id = R.id.output_info;
      TextView outputInfo = ViewBindings.findChildViewById(rootView, id);
      if (outputInfo == null) {
        break missingId;
      }

      id = R.id.tv_branch;
      TextView tvBranch = ViewBindings.findChildViewById(rootView, id);
      if (tvBranch == null) {
        break missingId;
      }

      id = R.id.tv_channel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      id = R.id.tv_create_time;
      TextView tvCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateTime == null) {
        break missingId;
      }

      id = R.id.tv_customer_name;
      TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerName == null) {
        break missingId;
      }

      id = R.id.tv_left_time;
      TextView tvLeftTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTime == null) {
        break missingId;
      }

      id = R.id.tv_local_record;
      TextView tvLocalRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalRecord == null) {
        break missingId;
      }

      id = R.id.tv_order;
      TextView tvOrder = ViewBindings.findChildViewById(rootView, id);
      if (tvOrder == null) {
        break missingId;
      }

      id = R.id.tv_past;
      TextView tvPast = ViewBindings.findChildViewById(rootView, id);
      if (tvPast == null) {
        break missingId;
      }

      id = R.id.tv_remote_record;
      TextView tvRemoteRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteRecord == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed. The root must be a RelativeLayout, or this
      // cast throws ClassCastException.
      return new ItemRecordTaskBinding((RelativeLayout) rootView, bar, imageView, llContainer,
          llHead, outputInfo, tvBranch, tvChannel, tvCreateTime, tvCustomerName, tvLeftTime,
          tvLocalRecord, tvOrder, tvPast, tvRemoteRecord, tvState, tvTime);
    }
    // Reached only via a break. The resource name, for example com.meldara.record:id/tv_order,
    // identifies the missing view in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException with that name, so bind never returns a
    // binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
