/*
 * Binds the loading_lottie layout: a RelativeLayout root holding one LottieAnimationView. inflate
 * builds the tree and passes it to bind. bind either finds animation_view or throws with its
 * resource name.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.meldara.record.R;

public final class LoadingLottieBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final LottieAnimationView animationView;

    private LoadingLottieBinding(RelativeLayout rootView, LottieAnimationView animationView) {
        this.rootView = rootView;
        this.animationView = animationView;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static LoadingLottieBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoadingLottieBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only for layout params. Attaching is done below, so parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.loading_lottie, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoadingLottieBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.animation_view;
            // The view with this ID must be a LottieAnimationView. Another view class fails at
            // this assignment with a ClassCastException, not with the missing-ID exception.
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }

            return new LoadingLottieBinding((RelativeLayout) rootView, animationView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
