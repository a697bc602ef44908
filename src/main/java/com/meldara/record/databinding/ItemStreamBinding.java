/*
 * Binds the item_stream layout: a RelativeLayout root with a tv_location TextView, a tv_state
 * ImageView and a TXCloudVideoView. inflate creates the tree and passes it to bind. bind looks up
 * the three children in order and throws, naming the ID, on the first one missing.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class ItemStreamBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final TextView tvLocation;

    /**
     * Typed as ImageView, not TextView, because bind looks tv_state up as an ImageView, so only
     * image methods are available on it.
     */
    public final ImageView tvState;

    public final TXCloudVideoView txcloudVideoView;

    private ItemStreamBinding(RelativeLayout rootView, TextView tvLocation, ImageView tvState,
            TXCloudVideoView txcloudVideoView) {
        this.rootView = rootView;
        this.tvLocation = tvLocation;
        this.tvState = tvState;
        this.txcloudVideoView = txcloudVideoView;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ItemStreamBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemStreamBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent provides layout params only. addView below does the attaching, so the root is
        // the layout's own root. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.item_stream, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemStreamBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is written before each lookup, so after a break it names the missing view. If
        // txcloud_video_view is absent, the first two lookups have already passed.
        missingId: {
            id = R.id.tv_location;
            TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
            if (tvLocation == null) {
                break missingId;
            }

            id = R.id.tv_state;
            ImageView tvState = ViewBindings.findChildViewById(rootView, id);
            if (tvState == null) {
                break missingId;
            }

            id = R.id.txcloud_video_view;
            // The view with this ID must really be a TXCloudVideoView. A view of another class
            // fails at this assignment with a ClassCastException, not with the missing-ID
            // exception.
            TXCloudVideoView txcloudVideoView = ViewBindings.findChildViewById(rootView, id);
            if (txcloudVideoView == null) {
                break missingId;
            }

            return new ItemStreamBinding((RelativeLayout) rootView, tvLocation, tvState,
                    txcloudVideoView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
