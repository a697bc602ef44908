/*
 * Locates the views of the slider layout and tracks whether a binding pass is pending. The static
 * sViewsWithIds table maps five view ids to slots 1 to 5. mapBindings fills a six-element array
 * from the root, and the private constructor casts each slot to the type the base class expects.
 * mDirtyFlags uses a single bit: invalidateAll sets it and executeBindings clears it. Since there
 * are no variables or observable fields, after the first pass nothing sets it again.
 */
package com.meldara.record.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.R;

/**
 * Binds the views of the slider captcha layout. The layout has no variables and no binding
 * expressions, so executeBindings writes nothing.
 */
public class PopSlidingBlockBindingImpl extends PopSlidingBlockBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root; these indices match the casts passed to super below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v_bg, 1);
        sViewsWithIds.put(R.id.v_touch_close, 2);
        sViewsWithIds.put(R.id.v_bg_slide, 3);
        sViewsWithIds.put(R.id.slide, 4);
        sViewsWithIds.put(R.id.seekBarView, 5);
    }
    // views
    @NonNull
    private final android.view.ViewGroup mboundView0;

    private long mDirtyFlags = -1L;

    public PopSlidingBlockBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 is the array size: the root in slot 0 plus the five mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PopSlidingBlockBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.meldara.record.view.SeekBarView) bindings[5]
            , (com.meldara.record.view.SlideValidateView) bindings[4]
            , (android.view.View) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.view.View) bindings[2]
            );
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        // Clears the layout tag left on the root view before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit, so invalidating always sets exactly this value.
                mDirtyFlags = 0x1L;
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
        // The layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields, so no change ever triggers a rebind.
        return false;
    }
}
