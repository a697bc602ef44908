/*
 * Wraps the local recording layout: a root RelativeLayout plus fourteen child views, among them a
 * Chronometer, a TextClock, several location and hint texts, and a TXCloudVideoView. inflate
 * builds the tree and passes it to bind. bind looks each child up by ID in a fixed order and
 * either constructs the binding with all of them or throws naming the first missing ID. All fields
 * are final and non-null once construction succeeds.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class ActivityLocalRecordBinding implements ViewBinding {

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
    public final ImageView imageTogether;

    @NonNull
    public final ImageView imageTogetherState;

    @NonNull
    public final RelativeLayout rlContainer;

    @NonNull
    public final RelativeLayout rlLocation;

    @NonNull
    public final TextClock showTime;

    @NonNull
    public final TextView tvHint;

    @NonNull
    public final TextView tvLocation;

    @NonNull
    public final TextView tvLocation2;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TXCloudVideoView txcloudVideoView;

    /**
     * Private, so instances only come from bind after every lookup has returned a view.
     */
    private ActivityLocalRecordBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout back,
            @NonNull Chronometer chronometer, @NonNull ImageView imageBack, @NonNull ImageView imageDot,
            @NonNull ImageView imageTogether, @NonNull ImageView imageTogetherState,
            @NonNull RelativeLayout rlContainer, @NonNull RelativeLayout rlLocation, @NonNull TextClock showTime,
            @NonNull TextView tvHint, @NonNull TextView tvLocation, @NonNull TextView tvLocation2,
            @NonNull TextView tvTitle, @NonNull TXCloudVideoView txcloudVideoView) {
        this.rootView = rootView;
        this.back = back;
        this.chronometer = chronometer;
        this.imageBack = imageBack;
        this.imageDot = imageDot;
        this.imageTogether = imageTogether;
        this.imageTogetherState = imageTogetherState;
        this.rlContainer = rlContainer;
        this.rlLocation = rlLocation;
        this.showTime = showTime;
        this.tvHint = tvHint;
        this.tvLocation = tvLocation;
        this.tvLocation2 = tvLocation2;
        this.tvTitle = tvTitle;
        this.txcloudVideoView = txcloudVideoView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLocalRecordBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so no layout parameters from a parent are applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLocalRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is passed as false and the view is attached by hand. A null parent with
        // attachToParent true makes addView throw.
        View root = inflater.inflate(R.layout.activity_local_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLocalRecordBinding bind(@NonNull View rootView) {
        // Look up each required view; the first missing one is reported by its ID.
        int id;
        // The lookup order decides which ID is reported. If both chronometer and tv_title are
        // missing, the error names chronometer, because it is checked first.
        missingId: {
            id = R.id.back;
            // Each lookup infers the target type from the variable, so a view of an incompatible
            // class under this ID fails with a ClassCastException rather than the missing-view
            // error.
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

            id = R.id.image_together;
            ImageView imageTogether = ViewBindings.findChildViewById(rootView, id);
            if (imageTogether == null) {
                break missingId;
            }

            id = R.id.image_together_state;
            ImageView imageTogetherState = ViewBindings.findChildViewById(rootView, id);
            if (imageTogetherState == null) {
                break missingId;
            }

            id = R.id.rl_container;
            RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
            if (rlContainer == null) {
                break missingId;
            }

            id = R.id.rl_location;
            RelativeLayout rlLocation = ViewBindings.findChildViewById(rootView, id);
            if (rlLocation == null) {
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

            id = R.id.tv_location2;
            TextView tvLocation2 = ViewBindings.findChildViewById(rootView, id);
            if (tvLocation2 == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The video view is required like every other child; without it the whole bind fails.
            id = R.id.txcloud_video_view;
            TXCloudVideoView txcloudVideoView = ViewBindings.findChildViewById(rootView, id);
            if (txcloudVideoView == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order, and the root is cast to
            // RelativeLayout to match getRoot.
            return new ActivityLocalRecordBinding((RelativeLayout) rootView, back, chronometer, imageBack, imageDot,
                    imageTogether, imageTogetherState, rlContainer, rlLocation, showTime, tvHint, tvLocation,
                    tvLocation2, tvTitle, txcloudVideoView);
        }
        // Reached only by a break, so id is the resource that was not found; its full
        // package:type/entry name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
