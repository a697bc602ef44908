/*
 * Wraps the launch layout's root RelativeLayout together with its constraintlayout and
 * image_splash children. Both inflate overloads build the view tree and hand it to bind, which
 * looks up each child by ID and throws if any is absent.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Constraints;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class ActivityLaunchBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Constraints constraintlayout;

    @NonNull
    public final ImageView imageSplash;

    private ActivityLaunchBinding(@NonNull RelativeLayout rootView, @NonNull Constraints constraintlayout,
            @NonNull ImageView imageSplash) {
        this.rootView = rootView;
        this.constraintlayout = constraintlayout;
        this.imageSplash = imageSplash;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root view is inflated unattached and without parent layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false and attaches afterward. If attachToParent is true,
        // parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_launch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLaunchBinding bind(@NonNull View rootView) {
        // Look up each required view; the first missing one is reported by its ID.
        int id;
        // Breaking out of this labeled block leaves id holding the first lookup that failed, and
        // the code after the block reports it.
        missingId: {
            id = R.id.constraintlayout;
            Constraints constraintlayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintlayout == null) {
                break missingId;
            }

            id = R.id.image_splash;
            ImageView imageSplash = ViewBindings.findChildViewById(rootView, id);
            if (imageSplash == null) {
                break missingId;
            }

            // The cast assumes the layout root is a RelativeLayout, matching the type of getRoot.
            return new ActivityLaunchBinding((RelativeLayout) rootView, constraintlayout, imageSplash);
        }
        // getResourceName gives the full package:type/entry name, so the message identifies the
        // exact missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
