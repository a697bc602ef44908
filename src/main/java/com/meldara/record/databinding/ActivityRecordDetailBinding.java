/*
 * Holds typed references to the views of the activity_record_detail layout so callers can reach
 * them without their own id lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind finds each required child by id and passes them all, with the root cast to
 * RelativeLayout, to the private constructor; it can also be called on a tree inflated elsewhere.
 * A missing child stops construction with a NullPointerException naming the first missing id, so a
 * built instance has every field set.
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
import com.meldara.record.view.MaxRecyclerView;
import com.meldara.record.view.ScrollingTextView;
import com.meldara.record.view.TitleBar;

public final class ActivityRecordDetailBinding implements ViewBinding {
  /**
   * Top-level view of the layout: bind casts the view it was given to RelativeLayout and stores it
   * here, and getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar bar;

  @NonNull
  public final ImageView imageState;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout llChannel;

  @NonNull
  public final LinearLayout llGuardian;

  @NonNull
  public final LinearLayout llInsured;

  @NonNull
  public final LinearLayout llTips;

  @NonNull
  public final TextView outputInfo;

  /**
   * Looked up by R.id.pb_progressbasr; the field name follows that id as written.
   */
  @NonNull
  public final ProgressBar pbProgressbasr;

  @NonNull
  public final RelativeLayout rlRight;

  /**
   * Like every other field, this one is never null on a built instance, because bind refuses to
   * construct one if its rv_applicant lookup failed.
   */
  @NonNull
  public final MaxRecyclerView rvApplicant;

  @NonNull
  public final MaxRecyclerView rvChannel;

  @NonNull
  public final MaxRecyclerView rvGuardian;

  @NonNull
  public final MaxRecyclerView rvInsured;

  @NonNull
  public final MaxRecyclerView rvOrder;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvApplicant;

  @NonNull
  public final TextView tvChannel;

  @NonNull
  public final TextView tvGuardian;

  @NonNull
  public final TextView tvInsured;

  @NonNull
  public final TextView tvLocalRecord;

  @NonNull
  public final TextView tvOrder;

  @NonNull
  public final TextView tvRemoteRecord;

  @NonNull
  public final ScrollingTextView tvTips;

  /**
   * Private so that instances come only from bind, which has already rejected any null child; the
   * constructor just stores what it is given.
   */
  private ActivityRecordDetailBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar bar,
      @NonNull ImageView imageState, @NonNull ImageView imageView, @NonNull LinearLayout llChannel,
      @NonNull LinearLayout llGuardian, @NonNull LinearLayout llInsured,
      @NonNull LinearLayout llTips, @NonNull TextView outputInfo,
      @NonNull ProgressBar pbProgressbasr, @NonNull RelativeLayout rlRight,
      @NonNull MaxRecyclerView rvApplicant, @NonNull MaxRecyclerView rvChannel,
      @NonNull MaxRecyclerView rvGuardian, @NonNull MaxRecyclerView rvInsured,
      @NonNull MaxRecyclerView rvOrder, @NonNull TitleBar titleBar, @NonNull TextView tvApplicant,
      @NonNull TextView tvChannel, @NonNull TextView tvGuardian, @NonNull TextView tvInsured,
      @NonNull TextView tvLocalRecord, @NonNull TextView tvOrder,
      @NonNull TextView tvRemoteRecord, @NonNull ScrollingTextView tvTips) {
    this.rootView = rootView;
    this.bar = bar;
    this.imageState = imageState;
    this.imageView = imageView;
    this.llChannel = llChannel;
    this.llGuardian = llGuardian;
    this.llInsured = llInsured;
    this.llTips = llTips;
    this.outputInfo = outputInfo;
    this.pbProgressbasr = pbProgressbasr;
    this.rlRight = rlRight;
    this.rvApplicant = rvApplicant;
    this.rvChannel = rvChannel;
    this.rvGuardian = rvGuardian;
    this.rvInsured = rvInsured;
    this.rvOrder = rvOrder;
    this.titleBar = titleBar;
    this.tvApplicant = tvApplicant;
    this.tvChannel = tvChannel;
    this.tvGuardian = tvGuardian;
    this.tvInsured = tvInsured;
    this.tvLocalRecord = tvLocalRecord;
    this.tvOrder = tvOrder;
    this.tvRemoteRecord = tvRemoteRecord;
    this.tvTips = tvTips;
  }

  /**
   * Returns the stored root, so repeated calls give the same view object the binding was built on.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing, so LayoutInflater builds no LayoutParams for the
   * root and the root element's layout_ attributes are not applied; the caller must add the
   * returned root to a container.
   */
  @NonNull
  public static ActivityRecordDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets LayoutInflater build LayoutParams that suit the parent
    // without attaching. Attaching by hand below keeps the inflated root, not the parent, as what
    // bind receives, since inflate with true would return the parent.
    View root = inflater.inflate(R.layout.activity_record_detail, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so when a required view is missing the root has already been
    // added to parent before the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivityRecordDetailBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Labeled block: a null lookup breaks to the throw below with id still holding the failing id.
    // Getting through every check ends in the return, so the code after the block runs only on
    // failure.
    missingId: {
      // Lookups run in this fixed order. If both bar and tv_tips were missing, the exception would
      // name bar, because the first break ends the search.
      id = R.id.bar;
      ProgressBar bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.image_state;
      ImageView imageState = ViewBindings.findChildViewById(rootView, id);
      if (imageState == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ll_channel;
      LinearLayout llChannel = ViewBindings.findChildViewById(rootView, id);
      if (llChannel == null) {
        break missingId;
      }

      id = R.id.ll_guardian;
      LinearLayout llGuardian = ViewBindings.findChildViewById(rootView, id);
      if (llGuardian == null) {
        break missingId;
      }

      id = R.id.ll_insured;
      LinearLayout llInsured = ViewBindings.findChildViewById(rootView, id);
      if (llInsured == null) {
        break missingId;
      }

      id = R.id.ll_tips;
      LinearLayout llTips = ViewBindings.findChildViewById(rootView, id);
      if (llTips == null) {
        break missingId;
      }

      id = R.id.output_info;
      TextView outputInfo = ViewBindings.findChildViewById(rootView, id);
      if (outputInfo == null) {
        break missingId;
      }

      id = R.id.pb_progressbasr;
      ProgressBar pbProgressbasr = ViewBindings.findChildViewById(rootView, id);
      if (pbProgressbasr == null) {
        break missingId;
      }

      id = R.id.rl_right;
      RelativeLayout rlRight = ViewBindings.findChildViewById(rootView, id);
      if (rlRight == null) {
        break missingId;
      }

      id = R.id.rv_applicant;
      MaxRecyclerView rvApplicant = ViewBindings.findChildViewById(rootView, id);
      if (rvApplicant == null) {
        break missingId;
      }

      id = R.id.rv_channel;
      MaxRecyclerView rvChannel = ViewBindings.findChildViewById(rootView, id);
      if (rvChannel == null) {
        break missingId;
      }

      id = R.id.rv_guardian;
      MaxRecyclerView rvGuardian = ViewBindings.findChildViewById(rootView, id);
      if (rvGuardian == null) {
        break missingId;
      }

      id = R.id.rv_insured;
      MaxRecyclerView rvInsured = ViewBindings.findChildViewById(rootView, id);
      if (rvInsured == null) {
        break missingId;
      }

      id = R.id.rv_order;
      MaxRecyclerView rvOrder = ViewBindings.findChildViewById(rootView, id);
      if (rvOrder == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_applicant;
      TextView tvApplicant = ViewBindings.findChildViewById(rootView, id);
      if (tvApplicant == null) {
        break missingId;
      }

      id = R.id.tv_channel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      id = R.id.tv_guardian;
      TextView tvGuardian = ViewBindings.findChildViewById(rootView, id);
      if (tvGuardian == null) {
        break missingId;
      }

      id = R.id.tv_insured;
      TextView tvInsured = ViewBindings.findChildViewById(rootView, id);
      if (tvInsured == null) {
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

      id = R.id.tv_remote_record;
      TextView tvRemoteRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteRecord == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      ScrollingTextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The cast needs the layout root to be a RelativeLayout; any other view type that still
      // holds all these children fails here with ClassCastException.
      return new ActivityRecordDetailBinding((RelativeLayout) rootView, bar, imageState, imageView,
          llChannel, llGuardian, llInsured, llTips, outputInfo, pbProgressbasr, rlRight,
          rvApplicant, rvChannel, rvGuardian, rvInsured, rvOrder, titleBar, tvApplicant, tvChannel,
          tvGuardian, tvInsured, tvLocalRecord, tvOrder, tvRemoteRecord, tvTips);
    }
    // getResourceName turns the int id into its package:type/entry name, for example one ending in
    // ":id/tv_tips" when tv_tips is the missing view, so the message is readable rather than a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
