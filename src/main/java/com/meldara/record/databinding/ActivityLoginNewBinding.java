/*
 * Declares the binding surface for the new login layout: nineteen non-null view fields and three
 * bindable variables (a click listener, a LoginNewViewModel and an Activity). Subclasses supply
 * the abstract setters and the dirty tracking behind them. The static inflate and bind overloads
 * resolve a DataBindingComponent, or accept one, and delegate to ViewDataBinding, which creates
 * the subclass instance for R.layout.activity_login_new.
 */
package com.meldara.record.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.R;
import com.meldara.record.launch.model.LoginNewViewModel;
import com.meldara.record.view.AgreementView;
import com.meldara.record.view.LoginEditText;

public abstract class ActivityLoginNewBinding extends ViewDataBinding {

    @NonNull
    public final AgreementView avView;

    @NonNull
    public final Constraints constraintlayout;

    @NonNull
    public final Group groupExclamationPoint;

    @NonNull
    public final Guideline guideline11;

    @NonNull
    public final Guideline guideline12;

    @NonNull
    public final Guideline guideline13;

    @NonNull
    public final Guideline guideline21;

    @NonNull
    public final Guideline guideline22;

    @NonNull
    public final Guideline guideline23;

    @NonNull
    public final Guideline guideline24;

    @NonNull
    public final ImageView imageLogo;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivExclamationPoint;

    @NonNull
    public final LoginEditText letEdittextAccount;

    @NonNull
    public final LoginEditText letEdittextVerification;

    @NonNull
    public final TextView tvBack;

    @NonNull
    public final TextView tvCommit;

    @NonNull
    public final TextView tvExclamationPoint;

    @NonNull
    public final View vTouchManner;

    /**
     * The bindable fields are written by subclass setters and read back through the getters below.
     */
    @Bindable
    protected View.OnClickListener mClickListener;

    @Bindable
    protected LoginNewViewModel mViewModel;

    @Bindable
    protected Activity mActivity;

    /**
     * _localFieldCount tells ViewDataBinding how many observable slots the subclass will register;
     * the views arrive already resolved by the subclass.
     */
    protected ActivityLoginNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AgreementView avView, Constraints constraintlayout, Group groupExclamationPoint, Guideline guideline11,
            Guideline guideline12, Guideline guideline13, Guideline guideline21, Guideline guideline22,
            Guideline guideline23, Guideline guideline24, ImageView imageLogo, ImageView ivBack,
            ImageView ivExclamationPoint, LoginEditText letEdittextAccount, LoginEditText letEdittextVerification,
            TextView tvBack, TextView tvCommit, TextView tvExclamationPoint, View vTouchManner) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avView = avView;
        this.constraintlayout = constraintlayout;
        this.groupExclamationPoint = groupExclamationPoint;
        this.guideline11 = guideline11;
        this.guideline12 = guideline12;
        this.guideline13 = guideline13;
        this.guideline21 = guideline21;
        this.guideline22 = guideline22;
        this.guideline23 = guideline23;
        this.guideline24 = guideline24;
        this.imageLogo = imageLogo;
        this.ivBack = ivBack;
        this.ivExclamationPoint = ivExclamationPoint;
        this.letEdittextAccount = letEdittextAccount;
        this.letEdittextVerification = letEdittextVerification;
        this.tvBack = tvBack;
        this.tvCommit = tvCommit;
        this.tvExclamationPoint = tvExclamationPoint;
        this.vTouchManner = vTouchManner;
    }

    /**
     * Each setter is expected to store its value in the matching protected field so the getter
     * below returns it.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    public abstract void setViewModel(@Nullable LoginNewViewModel viewModel);

    public abstract void setActivity(@Nullable Activity activity);

    @Nullable
    public LoginNewViewModel getViewModel() {
        return mViewModel;
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @Nullable
    public Activity getActivity() {
        return mActivity;
    }

    @NonNull
    public static ActivityLoginNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Uses the default component set through DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.activity_login_new and returns the binding bound to
        // it, attaching to root when attachToRoot is true.
        return ViewDataBinding.<ActivityLoginNewBinding>inflateInternal(inflater, R.layout.activity_login_new, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityLoginNewBinding inflate(@NonNull LayoutInflater inflater) {
        // Parentless form that still goes through the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and never attaches.
        return ViewDataBinding.<ActivityLoginNewBinding>inflateInternal(inflater, R.layout.activity_login_new, null, false, component);
    }

    public static ActivityLoginNewBinding bind(@NonNull View view) {
        // Binds an already inflated view using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginNewBinding bind(@NonNull View view, @Nullable Object component) {
        // Delegates to ViewDataBinding's static bind for this layout ID; the cast assumes the view
        // was inflated from activity_login_new.
        return (ActivityLoginNewBinding)bind(component, view, R.layout.activity_login_new);
    }
}
