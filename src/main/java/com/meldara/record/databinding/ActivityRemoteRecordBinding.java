/*
 * Binds the activity_remote_record layout to typed fields: five TXCloudVideoView panes, a
 * Chronometer, a TextClock, a RecyclerView, and the images, labels and containers around them.
 * inflate builds the tree from the layout and passes its root to bind. bind looks up 30 required
 * children in a fixed order, then casts the root to LinearLayout and passes everything to the
 * private constructor. If any child is absent, bind throws a NullPointerException naming the first
 * missing id instead of returning a partly filled binding.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class ActivityRemoteRecordBinding implements ViewBinding {
  /**
   * Top-level view; bind stores the view it was given here after casting it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView applicationTvLocation;

  /**
   * Declared as ImageView, so the element with id application_tv_state must be an ImageView or a
   * subclass; otherwise the generic lookup in bind fails with ClassCastException when it assigns
   * the result.
   */
  @NonNull
  public final ImageView applicationTvState;

  /**
   * One of five TXCloudVideoView fields, alongside guardianVideoView, insuredVideoView, txCopy and
   * txcloudVideoView; the binding only stores the reference and configures nothing on it.
   */
  @NonNull
  public final TXCloudVideoView applicationVideoView;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final TextView guardianTvLocation;

  @NonNull
  public final ImageView guardianTvState;

  @NonNull
  public final TXCloudVideoView guardianVideoView;

  @NonNull
  public final ImageView imageAgent;

  @NonNull
  public final ImageView imageApplication;

  @NonNull
  public final ImageView imageGuardian;

  @NonNull
  public final ImageView imageInsured;

  @NonNull
  public final TextView insuredTvLocation;

  @NonNull
  public final ImageView insuredTvState;

  @NonNull
  public final TXCloudVideoView insuredVideoView;

  @NonNull
  public final LinearLayout llLeft;

  /**
   * Typed as RelativeLayout despite the ll prefix; the lookup in bind requires that type for id
   * ll_right.
   */
  @NonNull
  public final RelativeLayout llRight;

  /**
   * Looked up by R.id.recyle_stream; the field name follows that id as written.
   */
  @NonNull
  public final RecyclerView recyleStream;

  @NonNull
  public final RelativeLayout rlAgent;

  @NonNull
  public final RelativeLayout rlApplication;

  @NonNull
  public final RelativeLayout rlGuardian;

  @NonNull
  public final RelativeLayout rlInsured;

  @NonNull
  public final RelativeLayout rlLast;

  @NonNull
  public final TextClock showTime;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final ImageView tvState;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TXCloudVideoView txCopy;

  @NonNull
  public final TXCloudVideoView txcloudVideoView;

  /**
   * Plain View, so any element type with id view2 satisfies its lookup; only its absence fails
   * bind.
   */
  @NonNull
  public final View view2;

  /**
   * Private so that every instance comes from bind after all 30 lookups have passed their null
   * checks; the constructor only stores the arguments.
   */
  private ActivityRemoteRecordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView applicationTvLocation, @NonNull ImageView applicationTvState,
      @NonNull TXCloudVideoView applicationVideoView, @NonNull Chronometer chronometer,
      @NonNull TextView guardianTvLocation, @NonNull ImageView guardianTvState,
      @NonNull TXCloudVideoView guardianVideoView, @NonNull ImageView imageAgent,
      @NonNull ImageView imageApplication, @NonNull ImageView imageGuardian,
      @NonNull ImageView imageInsured, @NonNull TextView insuredTvLocation,
      @NonNull ImageView insuredTvState, @NonNull TXCloudVideoView insuredVideoView,
      @NonNull LinearLayout llLeft, @NonNull RelativeLayout llRight,
      @NonNull RecyclerView recyleStream, @NonNull RelativeLayout rlAgent,
      @NonNull RelativeLayout rlApplication, @NonNull RelativeLayout rlGuardian,
      @NonNull RelativeLayout rlInsured, @NonNull RelativeLayout rlLast,
      @NonNull TextClock showTime, @NonNull TextView tvHint, @NonNull TextView tvLocation,
      @NonNull ImageView tvState, @NonNull TextView tvTitle, @NonNull TXCloudVideoView txCopy,
      @NonNull TXCloudVideoView txcloudVideoView, @NonNull View view2) {
    this.rootView = rootView;
    this.applicationTvLocation = applicationTvLocation;
    this.applicationTvState = applicationTvState;
    this.applicationVideoView = applicationVideoView;
    this.chronometer = chronometer;
    this.guardianTvLocation = guardianTvLocation;
    this.guardianTvState = guardianTvState;
    this.guardianVideoView = guardianVideoView;
    this.imageAgent = imageAgent;
    this.imageApplication = imageApplication;
    this.imageGuardian = imageGuardian;
    this.imageInsured = imageInsured;
    this.insuredTvLocation = insuredTvLocation;
    this.insuredTvState = insuredTvState;
    this.insuredVideoView = insuredVideoView;
    this.llLeft = llLeft;
    this.llRight = llRight;
    this.recyleStream = recyleStream;
    this.rlAgent = rlAgent;
    this.rlApplication = rlApplication;
    this.rlGuardian = rlGuardian;
    this.rlInsured = rlInsured;
    this.rlLast = rlLast;
    this.showTime = showTime;
    this.tvHint = tvHint;
    this.tvLocation = tvLocation;
    this.tvState = tvState;
    this.tvTitle = tvTitle;
    this.txCopy = txCopy;
    this.txcloudVideoView = txcloudVideoView;
    this.view2 = view2;
  }

  /**
   * Returns the stored root, the same LinearLayout bind was called with.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given and nothing is attached, so the root gets no parent-derived LayoutParams;
   * the caller adds the returned root wherever it belongs.
   */
  @NonNull
  public static ActivityRemoteRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets LayoutInflater create LayoutParams for that parent's type
    // without attaching. The manual addView below then attaches it, and this keeps the inflated
    // root, not the parent, as what bind receives.
    View root = inflater.inflate(R.layout.activity_remote_record, parent, false);
    // A true flag with a null parent cannot work, because addView is called on parent here.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is attached, so if a required view is missing the exception comes
    // after parent already holds the new root.
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteRecordBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Labeled block: each failed lookup breaks out with id left on the missing view, and only a
    // full pass reaches the return. The code after the block therefore runs on the failure path
    // alone.
    missingId: {
      // Order matters for reporting. If application_tv_location and view2 were both missing, the
      // exception would name application_tv_location, the first one checked.
      id = R.id.application_tv_location;
      TextView applicationTvLocation = ViewBindings.findChildViewById(rootView, id);
      if (applicationTvLocation == null) {
        break missingId;
      }

      id = R.id.application_tv_state;
      ImageView applicationTvState = ViewBindings.findChildViewById(rootView, id);
      if (applicationTvState == null) {
        break missingId;
      }

      id = R.id.application_video_view;
      // findChildViewById is generic, so the declared type on the left decides the cast; the
      // layout element for application_video_view must be a TXCloudVideoView.
      TXCloudVideoView applicationVideoView = ViewBindings.findChildViewById(rootView, id);
      if (applicationVideoView == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.guardian_tv_location;
      TextView guardianTvLocation = ViewBindings.findChildViewById(rootView, id);
      if (guardianTvLocation == null) {
        break missingId;
      }

      id = R.id.guardian_tv_state;
      ImageView guardianTvState = ViewBindings.findChildViewById(rootView, id);
      if (guardianTvState == null) {
        break missingId;
      }

      id = R.id.guardian_video_view;
      TXCloudVideoView guardianVideoView = ViewBindings.findChildViewById(rootView, id);
      if (guardianVideoView == null) {
        break missingId;
      }

      id = R.id.image_agent;
      ImageView imageAgent = ViewBindings.findChildViewById(rootView, id);
      if (imageAgent == null) {
        break missingId;
      }

      id = R.id.image_application;
      ImageView imageApplication = ViewBindings.findChildViewById(rootView, id);
      if (imageApplication == null) {
        break missingId;
      }

      id = R.id.image_guardian;
      ImageView imageGuardian = ViewBindings.findChildViewById(rootView, id);
      if (imageGuardian == null) {
        break missingId;
      }

      id = R.id.image_insured;
      ImageView imageInsured = ViewBindings.findChildViewById(rootView, id);
      if (imageInsured == null) {
        break missingId;
      }

      id = R.id.insured_tv_location;
      TextView insuredTvLocation = ViewBindings.findChildViewById(rootView, id);
      if (insuredTvLocation == null) {
        break missingId;
      }

      id = R.id.insured_tv_state;
      ImageView insuredTvState = ViewBindings.findChildViewById(rootView, id);
      if (insuredTvState == null) {
        break missingId;
      }

      id = R.id.insured_video_view;
      TXCloudVideoView insuredVideoView = ViewBindings.findChildViewById(rootView, id);
      if (insuredVideoView == null) {
        break missingId;
      }

      id = R.id.ll_left;
      LinearLayout llLeft = ViewBindings.findChildViewById(rootView, id);
      if (llLeft == null) {
        break missingId;
      }

      id = R.id.ll_right;
      RelativeLayout llRight = ViewBindings.findChildViewById(rootView, id);
      if (llRight == null) {
        break missingId;
      }

      id = R.id.recyle_stream;
      RecyclerView recyleStream = ViewBindings.findChildViewById(rootView, id);
      if (recyleStream == null) {
        break missingId;
      }

      id = R.id.rl_agent;
      RelativeLayout rlAgent = ViewBindings.findChildViewById(rootView, id);
      if (rlAgent == null) {
        break missingId;
      }

      id = R.id.rl_application;
      RelativeLayout rlApplication = ViewBindings.findChildViewById(rootView, id);
      if (rlApplication == null) {
        break missingId;
      }

      id = R.id.rl_guardian;
      RelativeLayout rlGuardian = ViewBindings.findChildViewById(rootView, id);
      if (rlGuardian == null) {
        break missingId;
      }

      id = R.id.rl_insured;
      RelativeLayout rlInsured = ViewBindings.findChildViewById(rootView, id);
      if (rlInsured == null) {
        break missingId;
      }

      id = R.id.rl_last;
      RelativeLayout rlLast = ViewBindings.findChildViewById(rootView, id);
      if (rlLast == null) {
        break missingId;
      }

      id = R.id.show_time;
      TextClock showTime = ViewBindings.findChildViewById(rootView, id);
      if (showTime == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_state;
      ImageView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tx_copy;
      TXCloudVideoView txCopy = ViewBindings.findChildViewById(rootView, id);
      if (txCopy == null) {
        break missingId;
      }

      id = R.id.txcloud_video_view;
      TXCloudVideoView txcloudVideoView = ViewBindings.findChildViewById(rootView, id);
      if (txcloudVideoView == null) {
        break missingId;
      }

      id = R.id.view2;
      // With the type View, this lookup only checks that an element with id view2 exists.
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; a root of another type fails here with
      // ClassCastException even if all 30 children were found.
      return new ActivityRemoteRecordBinding((LinearLayout) rootView, applicationTvLocation,
          applicationTvState, applicationVideoView, chronometer, guardianTvLocation,
          guardianTvState, guardianVideoView, imageAgent, imageApplication, imageGuardian,
          imageInsured, insuredTvLocation, insuredTvState, insuredVideoView, llLeft, llRight,
          recyleStream, rlAgent, rlApplication, rlGuardian, rlInsured, rlLast, showTime, tvHint,
          tvLocation, tvState, tvTitle, txCopy, txcloudVideoView, view2);
    }
    // Converts the failing int id into its full resource name, for example one ending in
    // ":id/view2", so the exception says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned on this path; the NullPointerException carries the missing view's
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
