/*
 * Wraps the login layout's root RelativeLayout and eleven children, including the message
 * EditText, a clear image, an agreement row and the login button text. inflate creates the tree
 * and delegates to bind, which resolves each child by ID in declaration order. bind returns a
 * fully populated binding only when every lookup succeeds, and otherwise throws naming the first
 * ID it could not find.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Constraints;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class ActivityLoginBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView cb;

    @NonNull
    public final Constraints constraintlayout;

    @NonNull
    public final EditText etMessage;

    @NonNull
    public final ImageView imageClear;

    @NonNull
    public final ImageView imageLogo;

    @NonNull
    public final View line;

    @NonNull
    public final LinearLayout llAgree;

    @NonNull
    public final RelativeLayout rlCb;

    @NonNull
    public final RelativeLayout rlContainer;

    @NonNull
    public final TextView tvLogin;

    @NonNull
    public final TextView tvMessage;

    /**
     * Private constructor; bind is the only caller and passes views already checked for null.
     */
    private ActivityLoginBinding(@NonNull RelativeLayout rootView, @NonNull ImageView cb,
            @NonNull Constraints constraintlayout, @NonNull EditText etMessage, @NonNull ImageView imageClear,
            @NonNull ImageView imageLogo, @NonNull View line, @NonNull LinearLayout llAgree,
            @NonNull RelativeLayout rlCb, @NonNull RelativeLayout rlContainer, @NonNull TextView tvLogin,
            @NonNull TextView tvMessage) {
        this.rootView = rootView;
        this.cb = cb;
        this.constraintlayout = constraintlayout;
        this.etMessage = etMessage;
        this.imageClear = imageClear;
        this.imageLogo = imageLogo;
        this.line = line;
        this.llAgree = llAgree;
        this.rlCb = rlCb;
        this.rlContainer = rlContainer;
        this.tvLogin = tvLogin;
        this.tvMessage = tvMessage;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating without a parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is never attached during inflation; attaching happens below only when
        // requested, and then parent must not be null.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // Look up each required view; the first missing one is reported by its ID.
        int id;
        // Every lookup shares the one id variable, so a break leaves it set to the failing
        // resource for the error message.
        missingId: {
            id = R.id.cb;
            // cb is bound as an ImageView, so whatever view the layout gives this ID must be an
            // ImageView.
            ImageView cb = ViewBindings.findChildViewById(rootView, id);
            if (cb == null) {
                break missingId;
            }

            id = R.id.constraintlayout;
            Constraints constraintlayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintlayout == null) {
                break missingId;
            }

            id = R.id.et_message;
            EditText etMessage = ViewBindings.findChildViewById(rootView, id);
            if (etMessage == null) {
                break missingId;
            }

            id = R.id.image_clear;
            ImageView imageClear = ViewBindings.findChildViewById(rootView, id);
            if (imageClear == null) {
                break missingId;
            }

            id = R.id.image_logo;
            ImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
            if (imageLogo == null) {
                break missingId;
            }

            // line is typed as a plain View, so any view class under this ID satisfies the lookup.
            id = R.id.line;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = R.id.ll_agree;
            LinearLayout llAgree = ViewBindings.findChildViewById(rootView, id);
            if (llAgree == null) {
                break missingId;
            }

            id = R.id.rl_cb;
            RelativeLayout rlCb = ViewBindings.findChildViewById(rootView, id);
            if (rlCb == null) {
                break missingId;
            }

            id = R.id.rl_container;
            RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
            if (rlContainer == null) {
                break missingId;
            }

            id = R.id.tv_login;
            TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
            if (tvLogin == null) {
                break missingId;
            }

            id = R.id.tv_message;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            // Argument order must match the constructor; the root must be a RelativeLayout or the
            // cast throws.
            return new ActivityLoginBinding((RelativeLayout) rootView, cb, constraintlayout, etMessage, imageClear,
                    imageLogo, line, llAgree, rlCb, rlContainer, tvLogin, tvMessage);
        }
        // Reached only through a break above, with id naming the first missing child.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
