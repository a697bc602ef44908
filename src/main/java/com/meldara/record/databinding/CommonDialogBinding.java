/*
 * Binds the common_dialog layout, a RelativeLayout root with TextViews at stop_record, tv_title
 * and wait_minute. inflate creates the tree and delegates to bind, which resolves each id in turn.
 * bind then either constructs the binding or throws with the missing id's name. The fields are
 * final, so one instance stays tied to a single inflated tree.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class CommonDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView stopRecord;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView waitMinute;

    /**
     * Private, so every instance comes from bind with all three views already checked for null.
     */
    private CommonDialogBinding(@NonNull RelativeLayout rootView, @NonNull TextView stopRecord,
            @NonNull TextView tvTitle, @NonNull TextView waitMinute) {
        this.rootView = rootView;
        this.stopRecord = stopRecord;
        this.tvTitle = tvTitle;
        this.waitMinute = waitMinute;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false lets the inflater build the root's LayoutParams from
        // the parent while still returning the root. A true flag with a null parent makes addView
        // throw.
        View root = inflater.inflate(R.layout.common_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.stop_record;
            TextView stopRecord = ViewBindings.findChildViewById(rootView, id);
            if (stopRecord == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.wait_minute;
            TextView waitMinute = ViewBindings.findChildViewById(rootView, id);
            // Example: a layout with stop_record and tv_title but no wait_minute reaches this
            // break with id still set to R.id.wait_minute, so the message names wait_minute.
            if (waitMinute == null) {
                break missingId;
            }

            return new CommonDialogBinding((RelativeLayout) rootView, stopRecord, tvTitle, waitMinute);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
