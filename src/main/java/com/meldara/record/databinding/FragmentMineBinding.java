/*
 * Binds the fragment_mine layout to typed references for its 22 child views under a RelativeLayout
 * root. inflate builds the tree and delegates to bind, which resolves every id in a fixed order
 * and bails out on the first one absent. Otherwise bind passes all references to the private
 * constructor. Field types follow the view classes in the layout rather than the name prefixes, so
 * some tv and ll fields hold ImageView or RelativeLayout instances. No state is held beyond the
 * final references.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FragmentMineBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Typed as the ConstraintLayout library's Constraints class, a ViewGroup. The layout must use
     * that class or a subclass at this id, or the lookup's cast fails.
     */
    @NonNull
    public final Constraints constraintlayout;

    @NonNull
    public final ImageView imageAdvise;

    @NonNull
    public final ImageView imageCerti;

    @NonNull
    public final ImageView imageExit;

    @NonNull
    public final ImageView imageHead;

    @NonNull
    public final ImageView imageHeader;

    @NonNull
    public final ImageView imageLock;

    @NonNull
    public final ImageView imageState;

    @NonNull
    public final ImageView imageUpdate;

    @NonNull
    public final ImageView imageUserProtocol;

    @NonNull
    public final LinearLayout llContainer;

    /**
     * An ll-prefixed field that holds a RelativeLayout. Changing the view's class in the layout
     * means changing this type, the constructor and bind together.
     */
    @NonNull
    public final RelativeLayout llList;

    @NonNull
    public final RelativeLayout rlCertificate;

    @NonNull
    public final RelativeLayout rlSetting;

    @NonNull
    public final RelativeLayout rlUpdateVersion;

    /**
     * Holds an ImageView despite the tv prefix, so TextView methods are not available on it.
     */
    @NonNull
    public final ImageView tvCetBack;

    @NonNull
    public final TextView tvInstitutionName;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvPhone;

    @NonNull
    public final TextView tvState;

    /**
     * A RelativeLayout, not a TextView, so only ViewGroup methods apply to it.
     */
    @NonNull
    public final RelativeLayout tvTest;

    @NonNull
    public final TextView tvText;

    /**
     * Receives 22 references already checked by bind. Parameters are positional and many share the
     * ImageView or TextView type, so a reordering here or at the call site would compile yet wire
     * fields to the wrong views.
     */
    private FragmentMineBinding(@NonNull RelativeLayout rootView, @NonNull Constraints constraintlayout,
            @NonNull ImageView imageAdvise, @NonNull ImageView imageCerti, @NonNull ImageView imageExit,
            @NonNull ImageView imageHead, @NonNull ImageView imageHeader, @NonNull ImageView imageLock,
            @NonNull ImageView imageState, @NonNull ImageView imageUpdate, @NonNull ImageView imageUserProtocol,
            @NonNull LinearLayout llContainer, @NonNull RelativeLayout llList, @NonNull RelativeLayout rlCertificate,
            @NonNull RelativeLayout rlSetting, @NonNull RelativeLayout rlUpdateVersion,
            @NonNull ImageView tvCetBack, @NonNull TextView tvInstitutionName, @NonNull TextView tvName,
            @NonNull TextView tvPhone, @NonNull TextView tvState, @NonNull RelativeLayout tvTest,
            @NonNull TextView tvText) {
        this.rootView = rootView;
        this.constraintlayout = constraintlayout;
        this.imageAdvise = imageAdvise;
        this.imageCerti = imageCerti;
        this.imageExit = imageExit;
        this.imageHead = imageHead;
        this.imageHeader = imageHeader;
        this.imageLock = imageLock;
        this.imageState = imageState;
        this.imageUpdate = imageUpdate;
        this.imageUserProtocol = imageUserProtocol;
        this.llContainer = llContainer;
        this.llList = llList;
        this.rlCertificate = rlCertificate;
        this.rlSetting = rlSetting;
        this.rlUpdateVersion = rlUpdateVersion;
        this.tvCetBack = tvCetBack;
        this.tvInstitutionName = tvInstitutionName;
        this.tvName = tvName;
        this.tvPhone = tvPhone;
        this.tvState = tvState;
        this.tvTest = tvTest;
        this.tvText = tvText;
    }

    /**
     * Returns the same RelativeLayout instance on every call: the view that was passed to bind.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Parentless inflation: the root receives no LayoutParams from the inflater, and attaching is
     * left to the caller.
     */
    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: attachToParent true requires a non-null parent, because addView is called on
     * it directly.
     */
    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false, so the inflater returns the fragment_mine root itself, which
        // bind needs; passing true would return parent instead.
        View root = inflater.inflate(R.layout.fragment_mine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws, a root attached on the line above stays in parent.
        return bind(root);
    }

    @NonNull
    public static FragmentMineBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; it is the only value that survives a break out
        // of the block below.
        int id;
        // Every missing view exits this labeled block to one shared error path instead of having
        // its own throw.
        missingId: {
            id = R.id.constraintlayout;
            // Each lookup searches beneath rootView and returns null when the id is absent. The
            // result is cast to the declared type on assignment, so a view of another class throws
            // ClassCastException rather than being reported as missing.
            Constraints constraintlayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintlayout == null) {
                break missingId;
            }

            id = R.id.image_advise;
            ImageView imageAdvise = ViewBindings.findChildViewById(rootView, id);
            if (imageAdvise == null) {
                break missingId;
            }

            id = R.id.image_certi;
            ImageView imageCerti = ViewBindings.findChildViewById(rootView, id);
            if (imageCerti == null) {
                break missingId;
            }

            id = R.id.image_exit;
            ImageView imageExit = ViewBindings.findChildViewById(rootView, id);
            if (imageExit == null) {
                break missingId;
            }

            id = R.id.image_head;
            ImageView imageHead = ViewBindings.findChildViewById(rootView, id);
            if (imageHead == null) {
                break missingId;
            }

            // image_head and image_header are checked separately, so a layout with only one of
            // them fails at the other's lookup.
            id = R.id.image_header;
            ImageView imageHeader = ViewBindings.findChildViewById(rootView, id);
            if (imageHeader == null) {
                break missingId;
            }

            id = R.id.image_lock;
            ImageView imageLock = ViewBindings.findChildViewById(rootView, id);
            if (imageLock == null) {
                break missingId;
            }

            id = R.id.image_state;
            ImageView imageState = ViewBindings.findChildViewById(rootView, id);
            if (imageState == null) {
                break missingId;
            }

            id = R.id.image_update;
            ImageView imageUpdate = ViewBindings.findChildViewById(rootView, id);
            if (imageUpdate == null) {
                break missingId;
            }

            id = R.id.image_user_protocol;
            ImageView imageUserProtocol = ViewBindings.findChildViewById(rootView, id);
            if (imageUserProtocol == null) {
                break missingId;
            }

            id = R.id.ll_container;
            LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
            if (llContainer == null) {
                break missingId;
            }

            id = R.id.ll_list;
            RelativeLayout llList = ViewBindings.findChildViewById(rootView, id);
            if (llList == null) {
                break missingId;
            }

            id = R.id.rl_certificate;
            RelativeLayout rlCertificate = ViewBindings.findChildViewById(rootView, id);
            if (rlCertificate == null) {
                break missingId;
            }

            id = R.id.rl_setting;
            RelativeLayout rlSetting = ViewBindings.findChildViewById(rootView, id);
            if (rlSetting == null) {
                break missingId;
            }

            id = R.id.rl_update_version;
            RelativeLayout rlUpdateVersion = ViewBindings.findChildViewById(rootView, id);
            if (rlUpdateVersion == null) {
                break missingId;
            }

            id = R.id.tv_cet_back;
            ImageView tvCetBack = ViewBindings.findChildViewById(rootView, id);
            if (tvCetBack == null) {
                break missingId;
            }

            id = R.id.tv_institution_name;
            TextView tvInstitutionName = ViewBindings.findChildViewById(rootView, id);
            if (tvInstitutionName == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_phone;
            TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvPhone == null) {
                break missingId;
            }

            id = R.id.tv_state;
            TextView tvState = ViewBindings.findChildViewById(rootView, id);
            // Example: with tv_phone found but tv_state absent, id is R.id.tv_state at this break.
            // tv_test and tv_text are never looked up, and the message carries the resource name
            // of tv_state.
            if (tvState == null) {
                break missingId;
            }

            id = R.id.tv_test;
            RelativeLayout tvTest = ViewBindings.findChildViewById(rootView, id);
            if (tvTest == null) {
                break missingId;
            }

            id = R.id.tv_text;
            TextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            // Reached only when all 22 lookups succeed. The RelativeLayout cast of rootView is the
            // last check and throws ClassCastException for any other root class.
            return new FragmentMineBinding((RelativeLayout) rootView, constraintlayout, imageAdvise, imageCerti,
                    imageExit, imageHead, imageHeader, imageLock, imageState, imageUpdate, imageUserProtocol,
                    llContainer, llList, rlCertificate, rlSetting, rlUpdateVersion, tvCetBack, tvInstitutionName,
                    tvName, tvPhone, tvState, tvTest, tvText);
        }
        // getResourceName converts the stored id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers cannot tell which field failed except from this message text.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
