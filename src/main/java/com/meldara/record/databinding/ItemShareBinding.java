/*
 * Binds the item_share layout: a RelativeLayout root with an image_state ImageView and two
 * TextViews, tv_name and tv_phone. inflate builds the tree from the resource and delegates to
 * bind. bind resolves the three children in that order and throws, naming the resource, on the
 * first one not found.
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

public final class ItemShareBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final ImageView imageState;

    public final TextView tvName;

    public final TextView tvPhone;

    /**
     * Called only from bind once all three lookups succeed. tvName and tvPhone share a type, so
     * swapping them would compile but bind the wrong views.
     */
    private ItemShareBinding(RelativeLayout rootView, ImageView imageState, TextView tvName,
            TextView tvPhone) {
        this.rootView = rootView;
        this.imageState = imageState;
        this.tvName = tvName;
        this.tvPhone = tvPhone;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ItemShareBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemShareBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only shapes the layout params. Attaching is done below, so the returned root
        // is always the layout root. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.item_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemShareBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each ID is stored before its lookup, so a break leaves id naming the missing view. If
        // tv_name is absent, image_state has passed and tv_phone is never tried.
        missingId: {
            id = R.id.image_state;
            ImageView imageState = ViewBindings.findChildViewById(rootView, id);
            if (imageState == null) {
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

            return new ItemShareBinding((RelativeLayout) rootView, imageState, tvName, tvPhone);
        }
        // Converts the numeric ID into its resource name for a readable message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
