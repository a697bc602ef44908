/*
 * Holds direct references to a quality report screen's views under a RelativeLayout root: a title
 * bar, a progress bar, three image views, a header layout, a recycler view and five text views.
 * inflate builds the layout and passes it to bind, which resolves each child by id and throws on
 * the first one missing. Callers reach the views through the public fields and attach the root via
 * getRoot.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.meldara.record.view.MaxRecyclerView;
import com.meldara.record.view.TitleBar;

public final class ActivityQualityReportBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to RelativeLayout, so a layout with another root type
   * throws ClassCastException.
   */
  private final RelativeLayout rootView;

  public final ProgressBar bar;

  public final ImageView bgState;

  public final ImageView imageState;

  public final ImageView imageView;

  public final RelativeLayout llHead;

  public final TextView outputInfo;

  public final TextView recordAgain;

  public final MaxRecyclerView rvQuality;

  public final TitleBar titleBar;

  public final TextView tvError;

  public final TextView tvResult;

  public final TextView uploadVideo;

  private ActivityQualityReportBinding(RelativeLayout rootView, ProgressBar bar, ImageView bgState,
      ImageView imageState, ImageView imageView, RelativeLayout llHead, TextView outputInfo,
      TextView recordAgain, MaxRecyclerView rvQuality, TitleBar titleBar, TextView tvError,
      TextView tvResult, TextView uploadVideo) {
    this.rootView = rootView;
    this.bar = bar;
    this.bgState = bgState;
    this.imageState = imageState;
    this.imageView = imageView;
    this.llHead = llHead;
    this.outputInfo = outputInfo;
    this.recordAgain = recordAgain;
    this.rvQuality = rvQuality;
    this.titleBar = titleBar;
    this.tvError = tvError;
    this.tvResult = tvResult;
    this.uploadVideo = uploadVideo;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityQualityReportBinding inflate(LayoutInflater inflater) {
    // With no parent, the layout parameters declared on the root in the XML are not applied.
    return inflate(inflater, null, false);
  }

  public static ActivityQualityReportBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached, then added by hand only when asked; a null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_quality_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing view throws even though the root is already in
    // the parent.
    return bind(root);
  }

  public static ActivityQualityReportBinding bind(View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // All twelve lookups run in this order; the first one that returns null skips the rest, and
    // the constructor runs only once every view is found.
    missingId: {
      id = R.id.bar;
      ProgressBar bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.bg_state;
      ImageView bgState = ViewBindings.findChildViewById(rootView, id);
      if (bgState == null) {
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

      id = R.id.ll_head;
      RelativeLayout llHead = ViewBindings.findChildViewById(rootView, id);
      if (llHead == null) {
        break missingId;
      }

      id = R.id.output_info;
      TextView outputInfo = ViewBindings.findChildViewById(rootView, id);
      if (outputInfo == null) {
        break missingId;
      }

      id = R.id.record_again;
      TextView recordAgain = ViewBindings.findChildViewById(rootView, id);
      if (recordAgain == null) {
        break missingId;
      }

      id = R.id.rv_quality;
      MaxRecyclerView rvQuality = ViewBindings.findChildViewById(rootView, id);
      if (rvQuality == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.upload_video;
      TextView uploadVideo = ViewBindings.findChildViewById(rootView, id);
      if (uploadVideo == null) {
        break missingId;
      }

      // This cast is the only check on the root's type.
      return new ActivityQualityReportBinding((RelativeLayout) rootView, bar, bgState, imageState,
          imageView, llHead, outputInfo, recordAgain, rvQuality, titleBar, tvError, tvResult,
          uploadVideo);
    }
    // Only the first missing id is named: if the eight views from bar through rvQuality exist but
    // the title bar does not, the message names the title_bar entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
