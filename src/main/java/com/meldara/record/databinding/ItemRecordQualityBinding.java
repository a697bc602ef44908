/*
 * Binds the item_record_quality layout, a RelativeLayout root whose eighteen named descendants
 * become public final fields: two ProgressBars, an ImageView, two LinearLayouts, a RelativeLayout
 * and twelve TextViews. The inflate overloads create the root, optionally attach it to a parent,
 * and always finish in bind. bind must find every one of those views before it constructs the
 * binding, and throws rather than return a partly filled one. As a result, every view field of a
 * returned binding is non-null.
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

public final class ItemRecordQualityBinding implements ViewBinding {
  /**
   * The view passed to bind, held as a RelativeLayout and returned by getRoot.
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
  public final ProgressBar pbProgressbasr;

  @NonNull
  public final RelativeLayout rlButton;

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
   * Private, so bind is the only way a binding is built and its all-views-found check cannot be
   * skipped.
   */
  private ItemRecordQualityBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar bar,
      @NonNull ImageView imageView, @NonNull LinearLayout llContainer,
      @NonNull LinearLayout llHead, @NonNull TextView outputInfo,
      @NonNull ProgressBar pbProgressbasr, @NonNull RelativeLayout rlButton,
      @NonNull TextView tvBranch, @NonNull TextView tvChannel, @NonNull TextView tvCreateTime,
      @NonNull TextView tvCustomerName, @NonNull TextView tvLeftTime,
      @NonNull TextView tvLocalRecord, @NonNull TextView tvOrder, @NonNull TextView tvPast,
      @NonNull TextView tvRemoteRecord, @NonNull TextView tvState, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.bar = bar;
    this.imageView = imageView;
    this.llContainer = llContainer;
    this.llHead = llHead;
    this.outputInfo = outputInfo;
    this.pbProgressbasr = pbProgressbasr;
    this.rlButton = rlButton;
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
   * Returns the root typed as RelativeLayout, the type bind cast it to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordQualityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and without parent-built layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because the inflater would otherwise return the parent, not the new
    // root that bind needs. The parent is still passed for layout params, and addView attaches the
    // root only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_record_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordQualityBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so the throw after it can report which lookup failed.
    int id;
    missingId: {
      // The eighteen lookups run in this order and the first null ends the block, so only that id
      // is reported. For example, with bar and tv_time both absent, id is R.id.bar at the break
      // and the message names bar.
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

      id = R.id.output_info;
      TextView outputInfo = ViewBindings.findChildViewById(rootView, id);
      if (outputInfo == null) {
        break missingId;
      }

      // Looked up under the id pb_progressbasr exactly as written. A layout whose progress bar
      // carries any other id makes this return null and sends bind to the throw.
      id = R.id.pb_progressbasr;
      ProgressBar pbProgressbasr = ViewBindings.findChildViewById(rootView, id);
      if (pbProgressbasr == null) {
        break missingId;
      }

      // A RelativeLayout nested under the RelativeLayout root, found by id like the other
      // descendants.
      id = R.id.rl_button;
      RelativeLayout rlButton = ViewBindings.findChildViewById(rootView, id);
      if (rlButton == null) {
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

      // Reached only when all eighteen views exist. The cast then requires the root to be a
      // RelativeLayout, otherwise ClassCastException.
      return new ItemRecordQualityBinding((RelativeLayout) rootView, bar, imageView, llContainer,
          llHead, outputInfo, pbProgressbasr, rlButton, tvBranch, tvChannel, tvCreateTime,
          tvCustomerName, tvLeftTime, tvLocalRecord, tvOrder, tvPast, tvRemoteRecord, tvState,
          tvTime);
    }
    // The int id is turned into its resource name so the message identifies the missing view by
    // name rather than number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException with that name, and no binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
