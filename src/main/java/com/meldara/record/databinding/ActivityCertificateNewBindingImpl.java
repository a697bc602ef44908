/*
 * Binds the certificate-capture layout to its views and to three variables. A static table maps
 * each view id to a slot in the array that mapBindings fills, and the private constructor casts
 * those slots into the fields the parent binding declares. Setting a variable only stores it.
 * executeBindings does no view work and just clears the dirty mask, so hasPendingBindings turns
 * false after the first rebind. The lock on this guards mDirtyFlags across the invalidate, query
 * and execute paths.
 */
package com.meldara.record.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.R;

public class ActivityCertificateNewBindingImpl extends ActivityCertificateNewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.tv_tips, 2);
        sViewsWithIds.put(R.id.tv_sfz, 3);
        sViewsWithIds.put(R.id.image_frontage, 4);
        sViewsWithIds.put(R.id.iv_frontage_1, 5);
        sViewsWithIds.put(R.id.tv_fortage_1, 6);
        sViewsWithIds.put(R.id.sv_guideline11, 7);
        sViewsWithIds.put(R.id.sv_guideline12, 8);
        sViewsWithIds.put(R.id.sv_guideline21, 9);
        sViewsWithIds.put(R.id.tv_save, 10);
        sViewsWithIds.put(R.id.load_view, 11);
        sViewsWithIds.put(R.id.guideline11, 12);
        sViewsWithIds.put(R.id.guideline12, 13);
        sViewsWithIds.put(R.id.guideline21, 14);
        sViewsWithIds.put(R.id.guideline22, 15);
        sViewsWithIds.put(R.id.guideline23, 16);
        sViewsWithIds.put(R.id.guideline24, 17);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * Starts with every bit set, so the binding counts as pending from the moment it exists.
     * invalidateAll in the constructor then narrows the mask to a single bit.
     */
    private long mDirtyFlags = -1L;

    public ActivityCertificateNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the view type at that slot and the argument order the parent
     * constructor declares; a mismatch throws ClassCastException during construction. The 0 passed
     * to super means no observable fields are tracked, which matches onFieldChange always
     * returning false.
     */
    private ActivityCertificateNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[17]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (com.meldara.record.view.LoadView) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (com.meldara.record.view.TitleBar) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (com.meldara.record.view.ScrollingTextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag left on the root layout by inflation. setRootTag then stores this binding
        // on root, and invalidateAll schedules the first rebind.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The mask is written under the same lock that hasPendingBindings and executeBindings use,
        // while requestRebind runs outside it.
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2, 1 and 3 select the click listener, the activity and the view model. Any other id
        // returns false so the caller knows this layout has no such variable. A value of the wrong
        // type throws ClassCastException at the cast.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (1 == variableId) {
            setActivity((android.app.Activity) variable);
        }
        else if (3 == variableId) {
            setViewModel((com.meldara.record.vm.CameraCardViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }
    @Override
    public void setActivity(@Nullable android.app.Activity Activity) {
        this.mActivity = Activity;
    }
    @Override
    public void setViewModel(@Nullable com.meldara.record.vm.CameraCardViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    /**
     * Only resets the mask to zero. After it runs, hasPendingBindings returns false until
     * invalidateAll sets a bit again.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
