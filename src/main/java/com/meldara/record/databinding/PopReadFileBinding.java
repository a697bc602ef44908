/*
 * Binds the pop_read_file layout to typed view references. inflate builds the view tree and passes
 * it to bind. bind looks up twelve required child views by id in a fixed order and constructs the
 * holder only if every one is present. Otherwise it throws, naming the first id it could not find.
 * The holder never changes after construction, so callers read views straight from its fields
 * instead of searching by id again. bind can also be used alone on a tree inflated elsewhere, as
 * long as its root is a RelativeLayout.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.meldara.record.view.ScrollToRecyclerView;
import com.meldara.record.view.ShadowBtView;

/**
 * The constructor is private, so instances only come out of bind, and every public field a caller
 * sees has already passed bind's null check.
 */
public final class PopReadFileBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot. It is typed RelativeLayout because bind casts the
   * root to that class before storing it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout back;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final ImageView imageDot;

  @NonNull
  public final ScrollToRecyclerView rvFiles;

  @NonNull
  public final TextClock showTime;

  @NonNull
  public final TextClock tvClock;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final ShadowBtView tvOk;

  @NonNull
  public final TextView tvReadTips;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final Button viewOwer;

  /**
   * Stores the references exactly as given and checks nothing itself; it relies on bind having
   * already rejected any missing view.
   */
  private PopReadFileBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout back,
      @NonNull Chronometer chronometer, @NonNull ImageView imageBack, @NonNull ImageView imageDot,
      @NonNull ScrollToRecyclerView rvFiles, @NonNull TextClock showTime,
      @NonNull TextClock tvClock, @NonNull TextView tvHint, @NonNull ShadowBtView tvOk,
      @NonNull TextView tvReadTips, @NonNull TextView tvTitle, @NonNull Button viewOwer) {
    this.rootView = rootView;
    this.back = back;
    this.chronometer = chronometer;
    this.imageBack = imageBack;
    this.imageDot = imageDot;
    this.rvFiles = rvFiles;
    this.showTime = showTime;
    this.tvClock = tvClock;
    this.tvHint = tvHint;
    this.tvOk = tvOk;
    this.tvReadTips = tvReadTips;
    this.tvTitle = tvTitle;
    this.viewOwer = viewOwer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopReadFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no parent-derived layout params and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopReadFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, the inflater would return the parent rather
    // than the layout's root, and bind would then cast and search the wrong view. Passing the
    // parent still lets it supply layout params.
    View root = inflater.inflate(R.layout.pop_read_file, parent, false);
    // The parent must be non-null whenever attachToParent is true; a null parent makes addView
    // throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds these ids, but the root itself must be a RelativeLayout
   * or the constructor call below throws ClassCastException.
   */
  @NonNull
  public static PopReadFileBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.back;
      RelativeLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.image_back;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.image_dot;
      ImageView imageDot = ViewBindings.findChildViewById(rootView, id);
      if (imageDot == null) {
        break missingId;
      }

      id = R.id.rv_files;
      // findChildViewById returns whatever type the variable declares. If the view under rv_files
      // is not a ScrollToRecyclerView, this assignment throws ClassCastException rather than
      // yielding null.
      ScrollToRecyclerView rvFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvFiles == null) {
        break missingId;
      }

      id = R.id.show_time;
      TextClock showTime = ViewBindings.findChildViewById(rootView, id);
      if (showTime == null) {
        break missingId;
      }

      id = R.id.tv_clock;
      TextClock tvClock = ViewBindings.findChildViewById(rootView, id);
      if (tvClock == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      ShadowBtView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tv_readTips;
      TextView tvReadTips = ViewBindings.findChildViewById(rootView, id);
      if (tvReadTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_ower;
      Button viewOwer = ViewBindings.findChildViewById(rootView, id);
      if (viewOwer == null) {
        break missingId;
      }

      // Reached only after all twelve lookups returned non-null.
      return new PopReadFileBinding((RelativeLayout) rootView, back, chronometer, imageBack,
          imageDot, rvFiles, showTime, tvClock, tvHint, tvOk, tvReadTips, tvTitle, viewOwer);
    }
    // id still holds the lookup that failed. For example, if image_dot and tv_hint are both
    // absent, the checks stop at image_dot, so only that name is reported and later ids are never
    // tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
