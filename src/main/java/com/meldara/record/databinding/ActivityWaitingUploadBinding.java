/*
 * Binds the activity_waiting_upload layout to typed references for its 22 child views plus the
 * RelativeLayout root. Callers either inflate the layout through one of the two inflate overloads
 * or pass an already inflated root to bind, and both paths end in bind. bind looks up every
 * required id in a fixed order and hands the results to the private constructor. The object holds
 * nothing beyond those final references, so it belongs to the one view tree it was built from. A
 * missing id or a view of the wrong class makes binding fail with an exception instead of
 * returning a partial object.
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
import com.meldara.record.view.TitleBar;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Instances come only from bind, since the constructor is private, so every public field is final
 * and non-null once construction succeeds.
 */
public final class ActivityWaitingUploadBinding implements ViewBinding {
    /**
     * Root of the inflated tree; it is kept private and reached through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressBar bar;

    @NonNull
    public final ImageView imageVideo;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final LinearLayout llContainer;

    @NonNull
    public final LinearLayout llParent;

    @NonNull
    public final LinearLayout llProblem;

    @NonNull
    public final TextView outputInfo;

    /**
     * The declared type must match the class the layout uses at this id; otherwise the typed
     * lookup in bind throws ClassCastException.
     */
    @NonNull
    public final VideoView player;

    @NonNull
    public final RelativeLayout rlContainer;

    /**
     * Declared as LinearLayout despite the rl prefix; the field type follows the layout's view
     * class, not the name, and must change along with it.
     */
    @NonNull
    public final LinearLayout rlQuestion;

    @NonNull
    public final RelativeLayout rlResult;

    @NonNull
    public final RelativeLayout rlVideo;

    @NonNull
    public final MaxRecyclerView rvQuestion;

    @NonNull
    public final TitleBar titleBar;

    @NonNull
    public final TextView tvItem;

    @NonNull
    public final TextView tvMessage;

    @NonNull
    public final TextView tvProblem;

    @NonNull
    public final TextView tvRecord;

    @NonNull
    public final TextView tvState;

    @NonNull
    public final TextView tvSupplementaryInstruction;

    @NonNull
    public final TextView tvUpload;

    @NonNull
    public final View viewLine;

    /**
     * Takes references that bind has already resolved and null-checked and does no lookups itself.
     * Parameters are positional and many share the TextView type, so a swapped pair would compile
     * yet wire fields to the wrong views.
     */
    private ActivityWaitingUploadBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar bar,
            @NonNull ImageView imageVideo, @NonNull ImageView imageView, @NonNull LinearLayout llContainer,
            @NonNull LinearLayout llParent, @NonNull LinearLayout llProblem, @NonNull TextView outputInfo,
            @NonNull VideoView player, @NonNull RelativeLayout rlContainer, @NonNull LinearLayout rlQuestion,
            @NonNull RelativeLayout rlResult, @NonNull RelativeLayout rlVideo, @NonNull MaxRecyclerView rvQuestion,
            @NonNull TitleBar titleBar, @NonNull TextView tvItem, @NonNull TextView tvMessage,
            @NonNull TextView tvProblem, @NonNull TextView tvRecord, @NonNull TextView tvState,
            @NonNull TextView tvSupplementaryInstruction, @NonNull TextView tvUpload, @NonNull View viewLine) {
        this.rootView = rootView;
        this.bar = bar;
        this.imageVideo = imageVideo;
        this.imageView = imageView;
        this.llContainer = llContainer;
        this.llParent = llParent;
        this.llProblem = llProblem;
        this.outputInfo = outputInfo;
        this.player = player;
        this.rlContainer = rlContainer;
        this.rlQuestion = rlQuestion;
        this.rlResult = rlResult;
        this.rlVideo = rlVideo;
        this.rvQuestion = rvQuestion;
        this.titleBar = titleBar;
        this.tvItem = tvItem;
        this.tvMessage = tvMessage;
        this.tvProblem = tvProblem;
        this.tvRecord = tvRecord;
        this.tvState = tvState;
        this.tvSupplementaryInstruction = tvSupplementaryInstruction;
        this.tvUpload = tvUpload;
        this.viewLine = viewLine;
    }

    /**
     * Narrows the ViewBinding return type to RelativeLayout, so callers get the root without a
     * cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, LayoutInflater creates no LayoutParams from the root's layout
     * attributes, so whoever later adds the root must supply them.
     */
    @NonNull
    public static ActivityWaitingUploadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A given parent only lets the inflater build LayoutParams for the root; attaching is a
     * separate step that follows.
     */
    @NonNull
    public static ActivityWaitingUploadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false, so inflate returns the layout root itself rather than the parent,
        // and bind needs that root as its argument.
        View root = inflater.inflate(R.layout.activity_waiting_upload, parent, false);
        // attachToParent true needs a non-null parent; with null, the addView call throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attaching, so a lookup failure leaves the root already added to
        // parent.
        return bind(root);
    }

    /**
     * Accepts any root whose tree holds all required ids; the root itself must be a
     * RelativeLayout, or the final cast throws ClassCastException.
     */
    @NonNull
    public static ActivityWaitingUploadBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after an early exit from the labeled block it
        // still names the view that was not found.
        int id;
        // Each failed lookup breaks out of this block instead of returning. Only the path where
        // every view is found reaches the return, and the code after the block runs only on
        // failure.
        missingId: {
            id = R.id.bar;
            // findChildViewById searches under rootView and returns null when no view has this id;
            // the generic result is cast to ProgressBar on assignment.
            ProgressBar bar = ViewBindings.findChildViewById(rootView, id);
            if (bar == null) {
                break missingId;
            }

            id = R.id.image_video;
            ImageView imageVideo = ViewBindings.findChildViewById(rootView, id);
            if (imageVideo == null) {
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

            id = R.id.ll_parent;
            LinearLayout llParent = ViewBindings.findChildViewById(rootView, id);
            if (llParent == null) {
                break missingId;
            }

            id = R.id.ll_problem;
            LinearLayout llProblem = ViewBindings.findChildViewById(rootView, id);
            if (llProblem == null) {
                break missingId;
            }

            id = R.id.output_info;
            TextView outputInfo = ViewBindings.findChildViewById(rootView, id);
            if (outputInfo == null) {
                break missingId;
            }

            id = R.id.player;
            VideoView player = ViewBindings.findChildViewById(rootView, id);
            if (player == null) {
                break missingId;
            }

            id = R.id.rl_container;
            RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
            if (rlContainer == null) {
                break missingId;
            }

            id = R.id.rl_question;
            LinearLayout rlQuestion = ViewBindings.findChildViewById(rootView, id);
            if (rlQuestion == null) {
                break missingId;
            }

            id = R.id.rl_result;
            RelativeLayout rlResult = ViewBindings.findChildViewById(rootView, id);
            if (rlResult == null) {
                break missingId;
            }

            id = R.id.rl_video;
            RelativeLayout rlVideo = ViewBindings.findChildViewById(rootView, id);
            if (rlVideo == null) {
                break missingId;
            }

            id = R.id.rv_question;
            MaxRecyclerView rvQuestion = ViewBindings.findChildViewById(rootView, id);
            if (rvQuestion == null) {
                break missingId;
            }

            id = R.id.title_bar;
            TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.tv_item;
            TextView tvItem = ViewBindings.findChildViewById(rootView, id);
            if (tvItem == null) {
                break missingId;
            }

            id = R.id.tv_message;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            // Worked case: if every view up to tvItem is found but tv_message is absent, id is
            // left at R.id.tv_message and the block exits here. The exception then names
            // tv_message, and the later ids are never checked.
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tv_problem;
            TextView tvProblem = ViewBindings.findChildViewById(rootView, id);
            if (tvProblem == null) {
                break missingId;
            }

            id = R.id.tv_record;
            TextView tvRecord = ViewBindings.findChildViewById(rootView, id);
            if (tvRecord == null) {
                break missingId;
            }

            id = R.id.tv_state;
            TextView tvState = ViewBindings.findChildViewById(rootView, id);
            if (tvState == null) {
                break missingId;
            }

            id = R.id.tv_supplementary_instruction;
            TextView tvSupplementaryInstruction = ViewBindings.findChildViewById(rootView, id);
            if (tvSupplementaryInstruction == null) {
                break missingId;
            }

            id = R.id.tv_upload;
            TextView tvUpload = ViewBindings.findChildViewById(rootView, id);
            if (tvUpload == null) {
                break missingId;
            }

            id = R.id.view_line;
            View viewLine = ViewBindings.findChildViewById(rootView, id);
            if (viewLine == null) {
                break missingId;
            }

            // The lookup order above decides which id is reported when several are missing,
            // because the first null stops the search; the constructor arguments follow field
            // order instead.
            return new ActivityWaitingUploadBinding((RelativeLayout) rootView, bar, imageVideo, imageView,
                    llContainer, llParent, llProblem, outputInfo, player, rlContainer, rlQuestion, rlResult,
                    rlVideo, rvQuestion, titleBar, tvItem, tvMessage, tvProblem, tvRecord, tvState,
                    tvSupplementaryInstruction, tvUpload, viewLine);
        }
        // getResourceName turns the integer id into its full name, in package:type/entry form, for
        // the message; it throws Resources.NotFoundException if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        // This NullPointerException signals a layout that lacks a required view, not a null
        // argument.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
