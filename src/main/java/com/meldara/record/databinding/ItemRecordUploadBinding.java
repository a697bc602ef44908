/*
 * Binds the item_record_upload layout to typed fields, so callers reach its eighteen child views
 * without looking them up themselves. Both inflate overloads build the tree from the layout
 * resource and pass its root to bind. bind resolves every child by ID in a fixed order and throws
 * on the first one it cannot find. All fields are final and are set only through the private
 * constructor, so any instance that exists holds every view.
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class ItemRecordUploadBinding implements ViewBinding {
    /**
     * Exposed only through getRoot. bind casts the given view to RelativeLayout, so a layout with
     * another root type fails there with a ClassCastException.
     */
    private final RelativeLayout rootView;

    /**
     * Each public view field holds the child bind found for one ID and never changes afterwards.
     * None is null, because bind throws instead of constructing with a missing view.
     */
    public final ProgressBar bar;

    public final ImageView imageView;

    public final LinearLayout llContainer;

    public final LinearLayout llHead;

    public final TextView outputInfo;

    public final ProgressBar pbProgressbasr;

    public final RelativeLayout rlButton;

    public final TextView tvBranch;

    public final TextView tvChannel;

    public final TextView tvCreateTime;

    public final TextView tvCustomerName;

    public final TextView tvLeftTime;

    public final TextView tvLocalRecord;

    public final TextView tvOrder;

    public final TextView tvPast;

    public final TextView tvRemoteRecord;

    public final TextView tvState;

    public final TextView tvTime;

    /**
     * Only bind calls this, and only after every lookup has succeeded. Many parameters share the
     * TextView type, so swapping two arguments would still compile but would bind the wrong views.
     */
    private ItemRecordUploadBinding(RelativeLayout rootView, ProgressBar bar, ImageView imageView,
            LinearLayout llContainer, LinearLayout llHead, TextView outputInfo,
            ProgressBar pbProgressbasr, RelativeLayout rlButton, TextView tvBranch,
            TextView tvChannel, TextView tvCreateTime, TextView tvCustomerName, TextView tvLeftTime,
            TextView tvLocalRecord, TextView tvOrder, TextView tvPast, TextView tvRemoteRecord,
            TextView tvState, TextView tvTime) {
        this.rootView = rootView;
        this.bar = bar;
        this.imageView = imageView;
        this.llContainer = llContainer;
        this.llHead = llHead;
        this.outputInfo = outputInfo;
        this.pbProgressbasr = pbProgressbasr;
        this.rlButton = rlButton;
        this.tvBranch = tvBranch;
        this.tvChannel = tvChannel;
        this.tvCreateTime = tvCreateTime;
        this.tvCustomerName = tvCustomerName;
        this.tvLeftTime = tvLeftTime;
        this.tvLocalRecord = tvLocalRecord;
        this.tvOrder = tvOrder;
        this.tvPast = tvPast;
        this.tvRemoteRecord = tvRemoteRecord;
        this.tvState = tvState;
        this.tvTime = tvTime;
    }

    /**
     * Returns the same root instance on every call, typed as RelativeLayout so callers need no
     * cast.
     */
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so no parent-based layout params are created for the root.
     */
    public static ItemRecordUploadBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRecordUploadBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build matching layout params. Attaching is
        // always left to the addView below, so root is the layout's own root and never the parent.
        View root = inflater.inflate(R.layout.item_record_upload, parent, false);
        // When attachToParent is true, parent must be non-null, or addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any already inflated view that has the required children, not only one from inflate.
     */
    public static ItemRecordUploadBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Breaking out of this labelled block is the only failure path. Each step writes its ID to
        // id before the lookup, so after a break id still names the missing view. Example: if
        // tv_channel is absent, the first eight lookups succeed, the ninth breaks with id equal to
        // R.id.tv_channel, and the remaining nine are never tried.
        missingId: {
            id = R.id.bar;
            // The view's class comes from the declared variable type. A view with this ID but
            // another class fails here with a ClassCastException, not with the missing-ID
            // exception.
            ProgressBar bar = ViewBindings.findChildViewById(rootView, id);
            if (bar == null) {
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

            id = R.id.ll_head;
            LinearLayout llHead = ViewBindings.findChildViewById(rootView, id);
            if (llHead == null) {
                break missingId;
            }

            id = R.id.output_info;
            TextView outputInfo = ViewBindings.findChildViewById(rootView, id);
            if (outputInfo == null) {
                break missingId;
            }

            id = R.id.pb_progressbasr;
            ProgressBar pbProgressbasr = ViewBindings.findChildViewById(rootView, id);
            if (pbProgressbasr == null) {
                break missingId;
            }

            id = R.id.rl_button;
            RelativeLayout rlButton = ViewBindings.findChildViewById(rootView, id);
            if (rlButton == null) {
                break missingId;
            }

            id = R.id.tv_branch;
            TextView tvBranch = ViewBindings.findChildViewById(rootView, id);
            if (tvBranch == null) {
                break missingId;
            }

            id = R.id.tv_channel;
            TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
            if (tvChannel == null) {
                break missingId;
            }

            id = R.id.tv_create_time;
            TextView tvCreateTime = ViewBindings.findChildViewById(rootView, id);
            if (tvCreateTime == null) {
                break missingId;
            }

            id = R.id.tv_customer_name;
            TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
            if (tvCustomerName == null) {
                break missingId;
            }

            id = R.id.tv_left_time;
            TextView tvLeftTime = ViewBindings.findChildViewById(rootView, id);
            if (tvLeftTime == null) {
                break missingId;
            }

            id = R.id.tv_local_record;
            TextView tvLocalRecord = ViewBindings.findChildViewById(rootView, id);
            if (tvLocalRecord == null) {
                break missingId;
            }

            id = R.id.tv_order;
            TextView tvOrder = ViewBindings.findChildViewById(rootView, id);
            if (tvOrder == null) {
                break missingId;
            }

            id = R.id.tv_past;
            TextView tvPast = ViewBindings.findChildViewById(rootView, id);
            if (tvPast == null) {
                break missingId;
            }

            id = R.id.tv_remote_record;
            TextView tvRemoteRecord = ViewBindings.findChildViewById(rootView, id);
            if (tvRemoteRecord == null) {
                break missingId;
            }

            id = R.id.tv_state;
            TextView tvState = ViewBindings.findChildViewById(rootView, id);
            if (tvState == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            return new ItemRecordUploadBinding((RelativeLayout) rootView, bar, imageView,
                    llContainer, llHead, outputInfo, pbProgressbasr, rlButton, tvBranch, tvChannel,
                    tvCreateTime, tvCustomerName, tvLeftTime, tvLocalRecord, tvOrder, tvPast,
                    tvRemoteRecord, tvState, tvTime);
        }
        // Turns the int ID into its full resource name, so the message shows a readable entry name
        // instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws rather than returning null, so callers never get a partly bound object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
