/*
 * Typed references to the on-demand playback control layout: the bottom bar and its progress, the
 * two time labels, the play and fullscreen buttons, the seek bar, and a speed row with four text
 * labels. inflate always inflates without attaching, adds the root to the parent only on request,
 * and then delegates to bind. bind runs twelve lookups in a fixed order and builds the binding
 * only when all of them succeed. The first lookup that returns null ends the search, and bind
 * throws a NullPointerException with that ID's resource name. The constructor is private, so bind
 * is the only way to obtain an instance.
 */
package xyz.doikki.videocontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.doikki.videocontroller.R;

public final class DkplayerLayoutVodControlViewBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, unlike the public child fields below.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final ProgressBar bottomProgress;

  @NonNull
  public final TextView currTime;

  @NonNull
  public final ImageView fullscreen;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final LinearLayout rlSpeed;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final TextView tvOne;

  @NonNull
  public final TextView tvOneHalf;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final TextView tvTwo;

  /**
   * Each argument has already passed a null check in bind, which is the constructor's only caller.
   */
  private DkplayerLayoutVodControlViewBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull ProgressBar bottomProgress,
      @NonNull TextView currTime, @NonNull ImageView fullscreen, @NonNull ImageView ivPlay,
      @NonNull LinearLayout rlSpeed, @NonNull SeekBar seekBar, @NonNull TextView totalTime,
      @NonNull TextView tvOne, @NonNull TextView tvOneHalf, @NonNull TextView tvSpeed,
      @NonNull TextView tvTwo) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.bottomProgress = bottomProgress;
    this.currTime = currTime;
    this.fullscreen = fullscreen;
    this.ivPlay = ivPlay;
    this.rlSpeed = rlSpeed;
    this.seekBar = seekBar;
    this.totalTime = totalTime;
    this.tvOne = tvOne;
    this.tvOneHalf = tvOneHalf;
    this.tvSpeed = tvSpeed;
    this.tvTwo = tvTwo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DkplayerLayoutVodControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DkplayerLayoutVodControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the parent supplies layout parameters and attaching
    // stays under this method's control.
    View root = inflater.inflate(R.layout.dkplayer_layout_vod_control_view, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DkplayerLayoutVodControlViewBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup assigns id before searching, so a break leaves id holding the ID that was not
    // found.
    missingId: {
      // The lookups run in the order the views are listed here, and that order decides which ID is
      // reported when several views are absent.
      id = R.id.bottom_container;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.bottom_progress;
      ProgressBar bottomProgress = ViewBindings.findChildViewById(rootView, id);
      if (bottomProgress == null) {
        break missingId;
      }

      id = R.id.curr_time;
      TextView currTime = ViewBindings.findChildViewById(rootView, id);
      if (currTime == null) {
        break missingId;
      }

      id = R.id.fullscreen;
      ImageView fullscreen = ViewBindings.findChildViewById(rootView, id);
      if (fullscreen == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      // rl_speed is declared as a LinearLayout, so the speed row in the layout must be that type
      // for the binding to match it.
      id = R.id.rl_speed;
      LinearLayout rlSpeed = ViewBindings.findChildViewById(rootView, id);
      if (rlSpeed == null) {
        break missingId;
      }

      // This ID's resource name is camel-cased, unlike the other IDs, while the generated field
      // name stays seekBar.
      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.total_time;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      // The speed labels tv_one, tv_one_half and tv_two are checked before tv_speed, which comes
      // third from last in the order.
      id = R.id.tv_one;
      TextView tvOne = ViewBindings.findChildViewById(rootView, id);
      if (tvOne == null) {
        break missingId;
      }

      id = R.id.tv_one_half;
      TextView tvOneHalf = ViewBindings.findChildViewById(rootView, id);
      if (tvOneHalf == null) {
        break missingId;
      }

      id = R.id.tv_speed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      // Example: if both seekBar and tv_two are missing, the search stops at seekBar and the
      // message names only seekBar.
      id = R.id.tv_two;
      TextView tvTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvTwo == null) {
        break missingId;
      }

      // The root must be a FrameLayout, otherwise this cast throws a ClassCastException even when
      // all twelve children were found.
      return new DkplayerLayoutVodControlViewBinding((FrameLayout) rootView, bottomContainer,
          bottomProgress, currTime, fullscreen, ivPlay, rlSpeed, seekBar, totalTime, tvOne,
          tvOneHalf, tvSpeed, tvTwo);
    }
    // getResourceName turns the integer ID back into its resource name, so the error shows a
    // readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
