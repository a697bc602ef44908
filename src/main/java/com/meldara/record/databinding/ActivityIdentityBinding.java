/*
 * Declares the typed base for the identity screen's data binding. It keeps final references to
 * thirteen views from the layout plus three bindable variables: a view model, a click listener and
 * an activity. The static inflate and bind overloads either take the default binding component
 * from DataBindingUtil or accept one explicitly, and all of them end in ViewDataBinding helpers
 * given R.layout.activity_identity. The setters are abstract, so a concrete subclass decides how a
 * new value reaches the views, while the getters here return the stored field.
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
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.R;
import com.meldara.record.launch.model.IdentityViewModel;
import com.meldara.record.view.AgreementView;
import com.meldara.record.view.IdentityEditText;
import com.meldara.record.view.TitleBar;

public abstract class ActivityIdentityBinding extends ViewDataBinding {
    @NonNull
    public final AgreementView avView;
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
    public final ImageView ivExclamationPoint;
    @NonNull
    public final IdentityEditText letEdittext;
    @NonNull
    public final TitleBar titleBar;
    @NonNull
    public final TextView tvBack;
    @NonNull
    public final TextView tvCommit;
    @NonNull
    public final TextView tvExclamationPoint;
    /**
     * These protected variables stay null until a value is stored. The getters below return them
     * unchanged.
     */
    @Bindable
    protected IdentityViewModel mViewModel;
    @Bindable
    protected android.view.View.OnClickListener mClickListener;
    @Bindable
    protected Activity mActivity;

    /**
     * _localFieldCount goes to the parent and sets how many observable fields can be tracked. The
     * other arguments are stored unchanged in the matching final fields.
     */
    protected ActivityIdentityBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      AgreementView avView, Group groupExclamationPoint, Guideline guideline11, Guideline guideline12,
                                      Guideline guideline13, Guideline guideline21, Guideline guideline22, ImageView ivExclamationPoint,
                                      IdentityEditText letEdittext, TitleBar titleBar, TextView tvBack, TextView tvCommit, TextView tvExclamationPoint) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avView = avView;
        this.groupExclamationPoint = groupExclamationPoint;
        this.guideline11 = guideline11;
        this.guideline12 = guideline12;
        this.guideline13 = guideline13;
        this.guideline21 = guideline21;
        this.guideline22 = guideline22;
        this.ivExclamationPoint = ivExclamationPoint;
        this.letEdittext = letEdittext;
        this.titleBar = titleBar;
        this.tvBack = tvBack;
        this.tvCommit = tvCommit;
        this.tvExclamationPoint = tvExclamationPoint;
    }

    @NonNull
    public static ActivityIdentityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                  boolean attachToRoot) {
        // Uses whatever component DataBindingUtil holds as the default, which is null unless one
        // has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityIdentityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                  boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the identity layout into root, attaching only when attachToRoot
        // is true, and returns the binding for it cast to this type.
        return ViewDataBinding.<ActivityIdentityBinding>inflateInternal(inflater, R.layout.activity_identity, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityIdentityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityIdentityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as above but with no parent and no attachment.
        return ViewDataBinding.<ActivityIdentityBinding>inflateInternal(inflater, R.layout.activity_identity, null, false, component);
    }

    public static ActivityIdentityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityIdentityBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells the parent helper which binding to create for an already inflated
        // view, and the result is cast down to this type.
        return (ActivityIdentityBinding)bind(component, view, R.layout.activity_identity);
    }

    public abstract void setViewModel(@Nullable IdentityViewModel viewModel);

    public abstract void setClickListener(@Nullable android.view.View.OnClickListener clickListener);

    @Nullable
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The parameter is named Activity; implementations are expected to store it where getActivity
     * reads mActivity.
     */
    public abstract void setActivity(@Nullable Activity Activity);

    @Nullable
    public IdentityViewModel getViewModel() {
        return mViewModel;
    }

    @Nullable
    public android.view.View.OnClickListener getClickListener() {
        return mClickListener;
    }
}
